/*
 * Erases the saved sign-in token first and then locks the vault, so a logout always leaves both
 * undone together.
 */
package session

import app.vault.VaultRepository
import environment.AppEnvironment

/**
 * The forced logout AuthRepository runs when it signs out: the stored token goes and the vault
 * locks. [vault] is read only when it runs (the graph builds the vault after the sign-in).
 */
class ForcedLogout(private val environment: AppEnvironment, private val vault: () -> VaultRepository) : () -> Unit {
    override fun invoke() {
        // Same key the sign-in stores its token under; the account tests expect it to read null
        // after a logout.
        environment.credentialStore.removeSecureString("pelnenex_app_token")
        vault().lock()
    }
}
