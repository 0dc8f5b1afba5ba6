/*
 * Draws the vault overlay's step forms as stateless composables: every entry, error, busy flag and
 * progress value arrives as a parameter and every edit or press leaves through a callback, so the
 * caller owns all state. Most forms stack a body text, their fields, a FormStatus line and a row
 * of BorderedButtons; where a form takes busy, every button is disabled while it is true and the
 * primary label switches to a progress word. The file annotations place these functions in the
 * VaultScreens class, which several files share on the JVM.
 */
@file:JvmName("VaultScreens")
@file:JvmMultifileClass

package app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import app.theme.AppPalette
import app.vault.Progress

/*
 * The vault overlay's forms (VaultScreen shows one per step) and the small pieces they share. The
 * overlay's states are passed in as values with a callback for each edit or action.
 */

/** A heading in [color] over a quieter line. */
@Composable
@JvmName("headerWithSubtitle")
fun headerWithSubtitle(title: String, subtitle: String, color: Color = AppPalette.accent) {
    // Fills the width so the title and subtitle start at the same edge, with 4dp between them.
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(title, color = color, style = MaterialTheme.typography.titleMedium)
        Caption(subtitle)
    }
}

/**
 * The title's two leading slashes are literal text; the default accent colour applies.
 */
@Composable
fun VaultHeader() = headerWithSubtitle("// ENCRYPTION VAULT", "Your books, encrypted on this device before they sync.")

/** [label] with how far the key derivations of the running job are, e.g. "Deriving keys… 3/7". */
@Composable
fun ProgressLabel(progress: Progress, label: String) = Notice("$label… ${progress.done}/${progress.total}", AppPalette.accent)

/** The kit's text button, primary look. */
@Composable
fun ActionButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true) =
    BorderedButton(text, onClick, modifier, enabled)

/**
 * Every passphrase entry goes through here with secret = true; the tag gives tests a handle, and
 * the same tag recurs across forms because only one form is shown per step.
 */
@Composable
private fun PassphraseField(text: String, onChange: (String) -> Unit, placeholder: String, tag: String) =
    BorderedTextField(text, onChange, placeholder, Modifier.testTag(tag), secret = true)

/** The error line and the progress of the running job, either one when there is one. */
@Composable
private fun FormStatus(error: String?, progress: Progress?) {
    // The two checks are independent, so an error and progress can show together, the error first;
    // with neither, nothing is drawn.
    if (error != null) ErrorLabel(error)
    if (progress != null) ProgressLabel(progress, "Deriving keys")
}

/** Step Setup: a passphrase and its confirmation, or skip encryption for now. */
@Composable
fun CreateVaultForm(
    passphrase: String,
    confirmation: String?,
    onPassphrase: (String) -> Unit,
    onConfirmation: (String) -> Unit,
    error: String?,
    busy: Boolean,
    progress: Progress?,
    onSkip: () -> Unit,
    onSubmit: () -> Unit,
) {
    BodyText("Choose a passphrase of at least 8 characters. It never leaves this device: without it, or a recovery code, encrypted books cannot be read by anyone, us included.")
    PassphraseField(passphrase, onPassphrase, "Passphrase", "vault-passphrase")
    // A null confirmation is shown as an empty field; the first edit hands the new text to
    // onConfirmation.
    PassphraseField(confirmation.orEmpty(), onConfirmation, "Confirm passphrase", "vault-confirm")
    FormStatus(error, progress)
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Skip is disabled while busy too, so it cannot be pressed during a running set-up.
        BorderedButton("SKIP FOR NOW", onSkip, enabled = !busy, primary = false)
        // The label doubles as the progress cue: "SETTING UP..." while busy, "SET UP ENCRYPTION"
        // otherwise.
        BorderedButton(if (busy) "SETTING UP..." else "SET UP ENCRYPTION", onSubmit, enabled = !busy)
    }
}

/** Step ShowCodes: the new recovery codes, shown until the user has saved them. */
@Composable
fun VaultPicker(codes: List<String>, onSaved: () -> Unit) {
    BodyText("Your recovery codes. Each one opens the vault once if you forget your passphrase. Write them down or store them somewhere safe: they are not shown again.")
    Column(Modifier.fillMaxWidth().testTag("vault-codes"), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // One monospace line per code in list order; an empty list draws only the text and the
        // button.
        for (code in codes) Text(code, color = AppPalette.text, fontFamily = FontFamily.Monospace, style = MaterialTheme.typography.bodyLarge)
    }
    // This form takes no busy flag, so the button is never disabled.
    BorderedButton("I'VE SAVED THESE", onSaved)
}

/**
 * Step Locked: the passphrase; fingerprint unlock when [fingerprint] is allowed and keys are
 * [stored] for it; "forgot" leads to the recovery form, "not now" hides the overlay.
 */
@Composable
fun VaultUnlockScreen(
    passphrase: String,
    onPassphrase: (String) -> Unit,
    error: String?,
    busy: Boolean,
    progress: Progress?,
    fingerprint: Boolean,
    stored: Boolean,
    onFingerprint: () -> Unit,
    onForgot: () -> Unit,
    onNotNow: () -> Unit,
    onSubmit: () -> Unit,
) {
    BodyText("Your vault is locked. Enter your passphrase to open encrypted books on this device.")
    PassphraseField(passphrase, onPassphrase, "Passphrase", "vault-passphrase")
    FormStatus(error, progress)
    BorderedButton(if (busy) "UNLOCKING..." else "UNLOCK VAULT", onSubmit, enabled = !busy)
    // Needs both flags: a device that allows fingerprint but has no stored keys gets no button.
    if (fingerprint && stored) BorderedButton("UNLOCK WITH FINGERPRINT", onFingerprint, enabled = !busy, primary = false)
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Both secondary actions are disabled while an unlock is running.
        BorderedButton("FORGOT PASSPHRASE?", onForgot, enabled = !busy, primary = false)
        BorderedButton("NOT NOW", onNotNow, enabled = !busy, primary = false)
    }
}

/** Step Recover: a recovery code and a new passphrase pair. */
@Composable
fun RegisterVaultForm(
    code: String,
    passphrase: String,
    confirmation: String?,
    onCode: (String) -> Unit,
    onPassphrase: (String) -> Unit,
    onConfirmation: (String) -> Unit,
    error: String?,
    busy: Boolean,
    progress: Progress?,
    onBack: () -> Unit,
    onSubmit: () -> Unit,
) {
    BodyText("Enter one of your recovery codes and choose a new passphrase. Your other codes stop working; you get five new ones.")
    // The recovery code uses the plain field without secret, so the entered code stays readable.
    BorderedTextField(code, onCode, "Recovery code", Modifier.testTag("vault-code"))
    PassphraseField(passphrase, onPassphrase, "New passphrase", "vault-passphrase")
    // As in the set-up form, a null confirmation shows as empty.
    PassphraseField(confirmation.orEmpty(), onConfirmation, "Confirm new passphrase", "vault-confirm")
    FormStatus(error, progress)
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        BorderedButton("BACK", onBack, enabled = !busy, primary = false)
        BorderedButton(if (busy) "RECOVERING..." else "RECOVER VAULT", onSubmit, enabled = !busy)
    }
}

/** Step OfferBiometric: fingerprint unlock from now on, or not. */
@Composable
fun BiometricOffer(busy: Boolean, onEnable: () -> Unit, onDecline: () -> Unit) {
    BodyText("Unlock with your fingerprint next time? The vault keys stay on this device, behind your fingerprint.")
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        BorderedButton("NO THANKS", onDecline, enabled = !busy, primary = false)
        // While busy the primary label reads "WAITING FOR FINGERPRINT..." and both buttons are
        // disabled.
        BorderedButton(if (busy) "WAITING FOR FINGERPRINT..." else "USE FINGERPRINT", onEnable, enabled = !busy)
    }
}
