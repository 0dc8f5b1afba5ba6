/*
 * Sends a new contact email to the vault endpoint. When the request succeeds, it reloads the
 * vault's email info and returns the settings form to its main page; when it fails, it sets a
 * fixed error message.
 */
package app.ui

import androidx.compose.runtime.MutableState
import app.vault.ContactEmailBody
import app.vault.VaultRepository

/**
 * All state holders belong to the caller; run only writes into them.
 */
class UpdateEmailAction(
    private val api: VaultRepository,
    private val email: String,
    private val vault: MutableState<Boolean>,
    private val vaultLoading: MutableState<String?>,
    private val vaultError: MutableState<String?>,
    private val form: MutableState<SettingsPage>,
    private val formEmail: MutableState<String>,
    private val formPassword: MutableState<String>,
    private val formCode: MutableState<String>,
    private val formStep: MutableState<String>,
    private val formNotice: MutableState<String>,
    private val error: MutableState<String?>,
    private val busy: MutableState<Boolean>,
) {
    // An empty email is sent as null. Only the request itself is caught; a
    // failing reload afterwards propagates.
    suspend fun run() {
        val sent = runCatching {
            api.client.post("/api/vault/email", ContactEmailBody(email.ifEmpty { null }))
        }

        sent
            .onSuccess {
                refreshEmailInfo(vault, api, vaultLoading, vaultError)
                resetToMainPage(form, formEmail, formPassword, formCode, formStep, formNotice, error)
            }
            .onFailure {
                error.value = "Could not update email."
            }
        // Runs after either outcome, but is skipped if the reload or reset after success throws.
        busy.value = false
    }
}
