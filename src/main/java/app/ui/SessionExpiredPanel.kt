/*
 * Holds two dialog composables. SessionExpiredPanel shows a message with dismiss and login
 * buttons; a back press or an outside tap calls the same onDismiss as DISMISS. FeedbackHost keeps
 * the feedback form's text, three flags and a coroutine scope in remember and hands them to
 * FeedbackDialog together with FeedbackSender. The form therefore survives recomposition but
 * starts empty each time the host enters composition.
 */
package app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import app.actions.FeedbackSender
import app.theme.AppPalette

/** Tells that the session has ended: [loginLabel] calls [onLogin], DISMISS calls [onDismiss]. */
@Composable
fun SessionExpiredPanel(message: String, loginLabel: String, onLogin: () -> Unit, onDismiss: () -> Unit) {
    Dialog(onDismissRequest = onDismiss) {
        Column(
            Modifier
                .testTag("session-expired")
                .fillMaxWidth()
                .background(AppPalette.panel, RectangleShape)
                .border(1.dp, AppPalette.warning, RectangleShape)
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            BodyText(message)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // DISMISS is drawn first, to the left of the login button, in the non-primary
                // style.
                BorderedButton("DISMISS", onDismiss, Modifier.testTag("session-dismiss"), primary = false)
                BorderedButton(loginLabel, onLogin, Modifier.testTag("session-login"))
            }
        }
    }
}

/** Hosts [FeedbackDialog]: its form state lives as long as the dialog is shown. */
@Composable
fun FeedbackHost(onDismiss: () -> Unit) {
    // These states are created here and passed down as MutableState objects, so FeedbackDialog
    // reads and writes the same instances the host remembers.
    val detail = remember { mutableStateOf("") }
    val sending = remember { mutableStateOf(false) }
    val sent = remember { mutableStateOf(false) }
    val failed = remember { mutableStateOf(false) }
    // The scope is tied to FeedbackHost's place in composition. Coroutines launched with it are
    // cancelled when the host leaves composition.
    val scope = rememberCoroutineScope()
    Dialog(onDismissRequest = onDismiss) {
        FeedbackDialog(detail, sending, sent, failed, scope, FeedbackSender, onDismiss)
    }
}
