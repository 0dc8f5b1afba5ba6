/*
 * Defines the app's two colour schemes and the single global palette that screens read them
 * through. Scheme lists each colour once per theme. AppPalette keeps the current scheme in Compose
 * snapshot state and exposes computed getters, many of them several names for the same slot, so
 * each read happens at use time and follows a later switch. AppTheme writes scheme; nothing here
 * stores it.
 */
package app.theme

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color

/**
 * One colour set of the app. [AppPalette] hands out these colours under the names the screens use;
 * the ThemeDialog picks one of [entries].
 */
enum class Scheme(
    val label: String,
    val background: Color,
    val panel: Color,
    val track: Color,
    val border: Color,
    val text: Color,
    val textMuted: Color,
    val textDisabled: Color,
    val accent: Color,
    val warning: Color,
    val gold: Color,
    val ai: Color,
    val danger: Color,
    val dangerMuted: Color,
    val overlay: Color,
) {
    /**
     * Arguments follow the constructor's order, starting with label, so adding a colour field
     * means inserting it at the same position in both entries.
     */
    Dark(
        "DARK", Color(0xFF0E0F0C), Color(0xFF181A16), Color(0xFF2A2D27), Color(0xFF3A3E36),
        Color(0xFFE8E4D8), Color(0xFFA8A392), Color(0xFF6E6A5E), Color(0xFFFF4141), Color(0xFFFFB347),
        Color(0xFFE0B85C), Color(0xFF7FD4A0), Color(0xFFFF6B5B), Color(0xFF8C3A33), Color(0xE6000000),
    ),
    Light(
        "LIGHT", Color(0xFFF6F3EA), Color(0xFFECE7DA), Color(0xFFDCD6C6), Color(0xFFB9B2A0),
        Color(0xFF1E1C17), Color(0xFF5E594C), Color(0xFF9A9482), Color(0xFFC62828), Color(0xFFA65F00),
        Color(0xFF8A6D1D), Color(0xFF2E7D4F), Color(0xFFB3261E), Color(0xFFE8B4AE), Color(0xCC6E6A5E),
    ),
}

/**
 * The app's one palette. Every colour reads [scheme], so a theme change recomposes what shows it.
 */
object AppPalette {
    /** The scheme in use; AppTheme sets it from the stored choice. */
    var scheme by mutableStateOf(Scheme.Dark)

    /**
     * Each colour is a getter, not a stored value, so it reads scheme on every access; a copy kept
     * in a val elsewhere would keep the old theme.
     */
    val background: Color get() = scheme.background
    val panel: Color get() = scheme.panel
    /**
     * surface maps to panel here, while the capitalised Surface below maps to background, so the
     * two names give different colours.
     */
    val surface: Color get() = scheme.panel
    val track: Color get() = scheme.track
    val border: Color get() = scheme.border
    val outline: Color get() = scheme.border
    val text: Color get() = scheme.text
    /**
     * text, terminalFg, foreground and body are one colour; changing Scheme.text moves them all.
     */
    val terminalFg: Color get() = scheme.text
    val foreground: Color get() = scheme.text
    val body: Color get() = scheme.text
    val textMuted: Color get() = scheme.textMuted
    val creamDim: Color get() = scheme.textMuted
    val dim: Color get() = scheme.textMuted
    val subtle: Color get() = scheme.textMuted
    val muted: Color get() = scheme.textMuted
    val secondary: Color get() = scheme.textMuted
    val message: Color get() = scheme.textMuted
    val accent: Color get() = scheme.accent
    val highlight: Color get() = scheme.accent
    val warning: Color get() = scheme.warning
    val amber: Color get() = scheme.warning
    val gold: Color get() = scheme.gold
    val ai: Color get() = scheme.ai
    val danger: Color get() = scheme.danger
    val errorRed: Color get() = scheme.danger
    val dangerMuted: Color get() = scheme.dangerMuted
    /**
     * glow is the accent at 60% opacity, whatever the accent's own alpha.
     */
    val glow: Color get() = scheme.accent.copy(alpha = 0.6f)
    val highlightColor: Color get() = scheme.warning
    val particle: Color get() = scheme.gold
    val particleColors: List<Color> get() = listOf(scheme.accent, scheme.warning, scheme.gold)
    /** Ember glow stops, from its centre out. */
    val inner: Color get() = scheme.gold
    val middle: Color get() = scheme.warning
    /**
     * The outer stop is fully transparent in both schemes, so the glow fades to nothing.
     */
    val outer: Color get() = Color.Transparent

    // Capitalised names (the editor, the vault screen and the settings dialog use these).
    @get:JvmName("getInk") val Ink: Color get() = scheme.text
    @get:JvmName("getTextUpper") val Text: Color get() = scheme.text
    @get:JvmName("getCaption") val Caption: Color get() = scheme.textMuted
    @get:JvmName("getHint") val Hint: Color get() = scheme.textMuted
    @get:JvmName("getTextDisabled") val TextDisabled: Color get() = scheme.textDisabled
    @get:JvmName("getAccentUpper") val Accent: Color get() = scheme.accent
    @get:JvmName("getSurfaceUpper") val Surface: Color get() = scheme.background
    @get:JvmName("getPanelUpper") val Panel: Color get() = scheme.panel
    @get:JvmName("getBorderUpper") val Border: Color get() = scheme.border
    @get:JvmName("getOverlay") val Overlay: Color get() = scheme.overlay
}
