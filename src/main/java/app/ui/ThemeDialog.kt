/*
 * Shows the settings dialog, where the user picks a colour scheme, or replaces it with the
 * feedback screen. Picking a scheme goes straight to AppTheme.select, and the highlighted button
 * always follows theme.scheme.
 */
package app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import app.theme.AppTheme
import app.theme.Scheme

/** The settings dialog: the theme, kept across restarts by [theme], and the way to send feedback. */
@Composable
fun ThemeDialog(theme: AppTheme, onDismiss: () -> Unit) {
    val feedback = remember { mutableStateOf(false) }
    // While feedback is open, the settings dialog is not drawn at all. The lambda given to
    // FeedbackHost clears the flag, which brings the settings back on the next composition.
    if (feedback.value) {
        FeedbackHost { feedback.value = false }
        return
    }
    TitledDialog("SETTINGS", onDismiss) {
        MaterialSectionText("THEME")
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            for (scheme in Scheme.entries) {
                // Each test tag is "theme-" followed by the entry's name in lower case.
                SettingsButton(scheme.label, { theme.select(scheme) }, Modifier.testTag("theme-${scheme.name.lowercase()}"), theme.scheme == scheme)
            }
        }
        HorizontalRule()
        BorderedButton("SEND FEEDBACK", { feedback.value = true }, Modifier.testTag("open-feedback"), primary = false)
    }
}
