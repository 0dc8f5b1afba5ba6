/*
 * Renders the feedback dialog's body from state holders owned by the caller, so the form, the
 * sending flag and the outcome flags outlive each recomposition. The `sent` flag picks between the
 * thank-you view and the form. The Send button launches a coroutine in the caller's scope that
 * calls `sender.send` with the typed text. That call's Boolean result sets either `sent` or
 * `failed`, and `sending` is cleared first in both cases.
 */
package app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import app.actions.FeedbackSender
import app.theme.AppPalette
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Content of the anonymous feedback dialog.
 *
 * The user types a free-text description and taps **Send**; once it has been
 * delivered a thank-you note with a close button replaces the form. A failed
 * send shows an error line and leaves the form in place for another try.
 */
@Composable
fun FeedbackDialog(
    detail: MutableState<String>,
    sending: MutableState<Boolean>,
    sent: MutableState<Boolean>,
    failed: MutableState<Boolean>,
    scope: CoroutineScope,
    sender: FeedbackSender,
    onDismiss: () -> Unit
) {
    Column(
        modifier = Modifier
            .testTag("feedback-dialog")
            .background(AppPalette.panel, RectangleShape)
            .border(1.dp, AppPalette.accent)
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Text(
            text = "// SEND FEEDBACK",
            color = AppPalette.accent,
            style = MaterialTheme.typography.labelLarge
        )
        // Once `sent` is true the form is no longer composed, so `failed` and `sending` stop
        // having any visible effect.
        if (sent.value) {
            Text(
                text = "Thanks — your feedback was sent anonymously.",
                color = AppPalette.text,
                style = MaterialTheme.typography.bodyMedium
            )
            BorderedButton("CLOSE", onDismiss)
        } else {
            Text(
                text = "Describe what happened. This is sent anonymously — no email or book text is included.",
                color = AppPalette.text,
                style = MaterialTheme.typography.bodyMedium
            )
            // Each edit is written into `detail`, which the Send button reads both for its enabled
            // state and as the text to deliver.
            DialogTextField(
                "",
                0L,
                { detail.value = it },
                "What went wrong, or what would you like to see?",
                Modifier
                    .fillMaxWidth()
                    .height(140.dp)
            )
            // The error line stays visible only until the next Send tap, which clears `failed`
            // before retrying.
            if (failed.value) {
                Text(
                    text = "Couldn't send — check your connection and try again.",
                    color = AppPalette.errorRed,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Cancel is disabled while a send is in flight, so this button cannot dismiss the
                // dialog mid-send.
                BorderedButton(
                    "CANCEL",
                    onDismiss,
                    enabled = !sending.value,
                    primary = false
                )
                // The click clears `failed` and sets `sending` before launching, so the next
                // recomposition disables both buttons and a second tap cannot start a parallel
                // send.
                BorderedButton(
                    if (sending.value) "SENDING…" else "SEND",
                    onClick = {
                        failed.value = false
                        sending.value = true
                        scope.launch {
                            val ok = sender.send(detail.value)
                            // `sending` is reset before branching, so the buttons are enabled
                            // again after either outcome.
                            sending.value = false
                            if (ok) {
                                sent.value = true
                            } else {
                                failed.value = true
                            }
                        }
                    },
                    enabled = !sending.value && !detail.value.isBlank()
                )
            }
        }
    }
}
