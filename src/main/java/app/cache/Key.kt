package app.cache

import android.content.res.Resources

/**
 * Cache key pairing a theme with a resource id, so the same id under different themes
 * maps to different entries.
 */
data class Key(
    val theme: Resources.Theme,
    val id: Int,
)
