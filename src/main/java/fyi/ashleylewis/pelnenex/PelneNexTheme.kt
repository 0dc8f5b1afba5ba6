/*
 * Builds the Material theme from AppPalette. AppPalette.scheme picks a light or dark base scheme,
 * and the palette's colors replace the main roles of that scheme. The default typography is kept,
 * except that four text styles switch to a monospace font.
 */
package fyi.ashleylewis.pelnenex

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontFamily
import app.theme.AppPalette
import app.theme.Scheme

/** The app's Material theme: the chosen [AppPalette] scheme and monospaced type. */
@Composable
fun PelneNexTheme(content: @Composable () -> Unit) {
    // Any scheme other than Light falls back to the dark base, so the roles not overridden below
    // take dark defaults.
    val base = if (AppPalette.scheme == Scheme.Light) lightColorScheme() else darkColorScheme()
    val colors = base.copy(
        primary = AppPalette.accent,
        background = AppPalette.background,
        onBackground = AppPalette.text,
        surface = AppPalette.panel,
        onSurface = AppPalette.text,
        outline = AppPalette.border,
        error = AppPalette.danger,
    )
    // Only these four styles change; titles, other body and label sizes keep the default font
    // family.
    val type = Typography().run {
        copy(
            bodyLarge = bodyLarge.copy(fontFamily = FontFamily.Monospace),
            bodyMedium = bodyMedium.copy(fontFamily = FontFamily.Monospace),
            labelLarge = labelLarge.copy(fontFamily = FontFamily.Monospace),
            headlineSmall = headlineSmall.copy(fontFamily = FontFamily.Monospace),
        )
    }
    MaterialTheme(colorScheme = colors, typography = type, content = content)
}
