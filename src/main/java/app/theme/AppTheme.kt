/*
 * Construction copies a saved choice into the global AppPalette. select then updates the palette
 * first and stores the enum name, which the next construction matches against Scheme.entries.
 */
package app.theme

import app.drive.PreferenceStore

/**
 * The theme chosen in the ThemeDialog. The choice is kept in the preferences, so it comes back on
 * the next start; [AppPalette] shows the selected [Scheme].
 */
class AppTheme(private val preferences: PreferenceStore) {
    init {
        // An unknown or missing stored name keeps the current scheme.
        val saved = preferences.getString(KEY)
        Scheme.entries.firstOrNull { it.name == saved }?.let { AppPalette.scheme = it }
    }

    val scheme: Scheme
        get() = AppPalette.scheme

    fun select(scheme: Scheme) {
        AppPalette.scheme = scheme
        // Renaming an enum constant loses the stored choice for it.
        preferences.putString(KEY, scheme.name)
    }

    private companion object {
        const val KEY = "pelnenex_theme"
    }
}
