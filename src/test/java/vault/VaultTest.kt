/*
 * Drives the vault from the running app against the server replacement: set-up and its recovery
 * codes, lock and unlock (including offline from the cache), passphrase change, recovery with a
 * code, skipping set-up, the recovery email, and fingerprint unlock. Fields are filled through the
 * SetText semantics action rather than by typing. Dialogs take clicks while they fade out, so the
 * helpers wait on the number of semantics owners before the next click. Each test calls setUp or
 * launch first; lock and unlock open the settings when needed.
 */
package vault

import androidx.biometric.BiometricPrompt
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import app.vault.VaultState
import fyi.ashleylewis.pelnenex.SceneDriver
import fyi.ashleylewis.pelnenex.TestApp
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The vault, driven from the running app against the server replacement. */
@RunWith(RobolectricTestRunner::class)
class VaultTest {
    private val passphrase = "correct horse"

    /**
     * Joins each node's Text parts into one string; nodes without text are dropped.
     */
    private fun SceneDriver.texts() = nodes().mapNotNull { n -> n.config.getOrNull(SemanticsProperties.Text)?.joinToString("") { it.text } }

    /**
     * Matches on a prefix, so texts that continue past the given words still count.
     */
    private fun SceneDriver.shows(text: String) = texts().any { it.startsWith(text) }

    /** Replaces the text of the field tagged [tag], as a user selecting all and typing would. */
    private fun SceneDriver.enter(tag: String, text: String) {
        // Runs the field's SetText action directly, so no focus or key events are needed; the `!!`
        // fails if the node has no such action.
        node(tag).config[SemanticsActions.SetText].action!!(AnnotatedString(text))
        // Rendering applies the new text to the scene; the image is closed at once because only
        // the update is needed.
        render().close()
    }

    /** Clicks the last node showing [text]: the button of the dialog on top, or a button under a same-named heading. */
    private fun SceneDriver.clickLast(text: String) =
        click(nodes().last { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true })

    /** Waits until [condition] holds, noting whether a text starting with [progress] showed meanwhile. */
    private fun TestApp.waitSeeing(progress: String, condition: () -> Boolean): Boolean {
        var seen = false
        // seen is checked on every poll before the condition and stays true once set, so progress
        // that shows during any poll is recorded.
        waitFor(60_000) { seen = seen || scene.shows(progress); condition() }
        return seen
    }

    /**
     * Each code is five groups of four characters joined by four dashes, 24 characters in all, so
     * the concatenated text splits back into the five codes.
     */
    private val TestApp.codes get() = scene.text("vault-codes").chunked(24)

    /** The first sign-in's offer, taken: passphrase twice; returns the five codes shown. */
    private fun TestApp.setUp(): List<String> {
        // Uses launch so that the vault offer appears.
        val s = launch().waitForTag("vault-overlay")
        s.enter("vault-passphrase", passphrase)
        s.enter("vault-confirm", passphrase)
        s.clickText("SET UP ENCRYPTION")
        // Set-up derives keys before it shows the codes, hence the 60 s limit.
        waitForTag("vault-codes", 60_000)
        return codes
    }

    /** Codes saved, fingerprint declined: the overlay is gone. */
    private fun TestApp.saveCodesAndDecline() {
        scene.clickText("I'VE SAVED THESE")
        // The fingerprint offer follows the codes; NO THANKS is awaited before it is clicked.
        waitFor { scene.shows("NO THANKS") }
        scene.clickText("NO THANKS")
        overlayClosed()
    }

    /** Waits until the overlay's dialog has gone (it takes clicks while it fades out). */
    private fun TestApp.overlayClosed() =
        waitFor { scene.find("vault-overlay") == null && scene.scene.semanticsOwners.size == if (scene.find("settings-panel") != null) 2 else 1 }

    /** Opens the settings (header menu, ACCOUNT) once no dialog is up, unless they are open. */
    private fun TestApp.settings(): SceneDriver {
        // When the settings panel is already open, it is returned as it is.
        if (scene.find("settings-panel") != null) return scene
        // A single semantics owner means no dialog is up, so the header menu gets the click.
        waitFor { scene.scene.semanticsOwners.size == 1 }
        scene.click("header-menu")
        waitForTag("menu-account").click("menu-account")
        // The menu entry vanishing shows the menu has closed before the panel is awaited.
        waitFor { scene.find("menu-account") == null }
        return waitForTag("settings-panel")
    }

    /** Locks from the settings; the overlay comes up with the unlock form. */
    private fun TestApp.lock() {
        settings().clickText("LOCK VAULT")
        // Waits for both the locked state and the unlock form, so unlock can fill the field at
        // once.
        waitFor { graph.vault.vaultStateFlow.value == VaultState.Locked && scene.find("vault-passphrase") != null }
    }

    private fun TestApp.unlock(with: String) {
        scene.enter("vault-passphrase", with)
        // Clicks the last match because another node can show the same label.
        scene.clickLast("UNLOCK VAULT")
    }

    @Test
    fun setUpShowsFiveRecoveryCodesUntilSaved() {
        TestApp().use { app ->
            val s = app.launch().waitForTag("vault-overlay")
            s.enter("vault-passphrase", passphrase)
            s.enter("vault-confirm", "correct h0rse")
            s.clickText("SET UP ENCRYPTION")
            app.waitFor { s.shows("Passphrases do not match.") }
            s.enter("vault-confirm", passphrase)
            s.clickText("SET UP ENCRYPTION")
            // The key derivations' progress shows while the set-up runs and is gone with the codes.
            assertTrue(app.waitSeeing("Deriving keys…") { s.find("vault-codes") != null })
            assertTrue(!s.shows("Deriving keys…"))
            val codes = app.codes
            // Five distinct codes.
            assertEquals(5, codes.toSet().size)
            // Each code is five groups of four characters from A to Z and 2 to 9, joined by
            // dashes.
            assertTrue(codes.all { it.matches(Regex("([A-Z2-9]{4}-){4}[A-Z2-9]{4}")) })
            assertEquals(VaultState.Unlocked, app.graph.vault.vaultStateFlow.value)
            assertTrue("POST /api/vault/init" in app.server.log)
            // The codes stay until they are saved; then fingerprint unlock is offered.
            repeat(20) { app.idle() }
            assertEquals(codes, app.codes)
            s.clickText("I'VE SAVED THESE")
            app.waitFor { s.find("vault-codes") == null && s.shows("USE FINGERPRINT") }
        }
    }

    @Test
    fun locksAndUnlocksOfflineFromTheCacheAfterAWrongPassphrase() {
        TestApp().use { app ->
            app.setUp()
            app.saveCodesAndDecline()
            // Locks while online, before the server is moved out of reach.
            app.lock()
            // Offline: the server setting points at a port nobody listens on.
            val dead = ServerSocket(0).use { it.localPort }
            // Points the app's server setting at that port, so every request fails.
            System.setProperty("pelnenex.server", "http://127.0.0.1:$dead")
            app.unlock("wrong horse")
            // A wrong passphrase is rejected even with no server to ask, and the vault stays
            // locked.
            app.waitFor(30_000) { app.scene.shows("Wrong passphrase.") }
            assertEquals(VaultState.Locked, app.graph.vault.vaultStateFlow.value)
            app.unlock(passphrase)
            // Unlocked; the declined fingerprint offer is not made again, so the overlay goes.
            app.overlayClosed()
            assertEquals(VaultState.Unlocked, app.graph.vault.vaultStateFlow.value)
        }
    }

    @Test
    fun changesThePassphraseShowingTheRewrapAndNewCodes() {
        TestApp().use { app ->
            val old = app.setUp()
            app.saveCodesAndDecline()
            // Kept to show that a passphrase change re-wraps the same content key rather than
            // replacing it.
            val key = app.graph.vault.contentKey
            val s = app.settings()
            s.clickText("CHANGE PASSPHRASE")
            app.waitForTag("settings-current-passphrase")
            s.enter("settings-current-passphrase", passphrase)
            s.enter("settings-new-passphrase", "battery staple")
            s.enter("settings-confirm-passphrase", "battery staple")
            // Clicks the last match, because the button shares its label with the entry that
            // opened the form.
            s.clickLast("CHANGE PASSPHRASE")
            // The re-wrap progress shows while the keys are re-wrapped and ends with the new codes.
            assertTrue(app.waitSeeing("Rewrapping your keys…") { s.shows("NEW RECOVERY CODES") })
            assertTrue(!s.shows("Rewrapping your keys…"))
            // Picks the new codes out of all texts by their pattern.
            val codes = s.texts().filter { it.matches(Regex("([A-Z2-9]{4}-){4}[A-Z2-9]{4}")) }
            assertEquals(5, codes.size)
            // None of the new codes repeats a set-up code.
            assertTrue(codes.none { it in old })
            s.clickText("I'VE SAVED THESE")
            app.waitFor { s.shows("LOCK VAULT") }
            app.lock()
            app.unlock("battery staple")
            app.waitFor(30_000) { app.graph.vault.vaultStateFlow.value == VaultState.Unlocked }
            // After unlocking with the new passphrase, the content key is the same as before.
            assertEquals(key, app.graph.vault.contentKey)
            // A code from the change brings both keys back.
            val keys = app.graph.vault.exportKeys()
            app.overlayClosed()
            app.lock()
            app.scene.clickLast("FORGOT PASSPHRASE?")
            app.waitForTag("vault-code")
            app.scene.enter("vault-passphrase", "tr0ub4dor")
            app.scene.enter("vault-confirm", "tr0ub4dor")
            // The first code from the change must bring back both keys.
            app.scene.enter("vault-code", codes[0])
            app.scene.clickLast("RECOVER VAULT")
            // Recovery ends on a new codes screen; the 60 s limit covers the key derivation.
            app.waitFor(60_000) { app.scene.find("vault-codes") != null }
            assertEquals(keys, app.graph.vault.exportKeys())
        }
    }

    @Test
    fun recoversWithACodeAndANewPassphrase() {
        TestApp().use { app ->
            val codes = app.setUp()
            app.saveCodesAndDecline()
            val keys = app.graph.vault.exportKeys()
            app.lock()
            val s = app.scene
            s.clickLast("FORGOT PASSPHRASE?")
            app.waitForTag("vault-code")
            s.enter("vault-passphrase", "battery staple")
            s.enter("vault-confirm", "battery staple")
            // A well-formed code that was never issued; recovery must fail with a message.
            s.enter("vault-code", "AAAA-BBBB-CCCC-DDDD-EEEE")
            s.clickLast("RECOVER VAULT")
            app.waitFor(30_000) { s.shows("Recovery failed. Check the code and try again.") }
            s.enter("vault-code", codes[2])
            s.clickLast("RECOVER VAULT")
            app.waitFor(60_000) { s.find("vault-codes") != null }
            // Both keys came back from the code, and five new codes are shown.
            assertEquals(keys, app.graph.vault.exportKeys())
            assertEquals(5, app.codes.toSet().size)
            // Recovery issues five new codes, none of them among the earlier ones.
            assertTrue(app.codes.none { it in codes })
            s.clickText("I'VE SAVED THESE")
            app.overlayClosed()
            app.lock()
            // The passphrase set during recovery is the one that unlocks from now on.
            app.unlock("battery staple")
            app.waitFor(30_000) { app.graph.vault.vaultStateFlow.value == VaultState.Unlocked }
        }
    }

    @Test
    fun skippedSetUpIsOfferedAgainFromTheSettings() {
        TestApp().use { app ->
            val s = app.launch().waitForTag("vault-overlay")
            s.clickText("SKIP FOR NOW")
            app.overlayClosed()
            // Skipping is recorded in the vault's state, not just in the closed overlay.
            assertTrue(app.graph.vault.vaultSkipped.value)
            app.settings()
            app.waitFor { s.shows("No vault on this account.") }
            s.clickText("SET UP ENCRYPTION")
            // Starting set-up from the settings closes the settings panel and brings up the set-up
            // form.
            app.waitFor { s.find("settings-panel") == null && s.find("vault-confirm") != null }
            s.enter("vault-passphrase", passphrase)
            s.enter("vault-confirm", passphrase)
            s.clickText("SET UP ENCRYPTION")
            app.waitFor(60_000) { s.find("vault-codes") != null }
            assertEquals(VaultState.Unlocked, app.graph.vault.vaultStateFlow.value)
        }
    }

    @Test
    fun showsAndChangesTheRecoveryEmail() {
        TestApp().use { app ->
            app.launch().waitForTag("vault-overlay").clickText("SKIP FOR NOW")
            val s = app.settings()
            // With no override set, the settings show the account's email and say so.
            app.waitFor { s.shows("writer@example.com // using account email") }
            s.clickText("CHANGE EMAIL")
            app.waitForTag("settings-email")
            s.enter("settings-email", "not an address")
            s.clickText("SAVE")
            // Input that is not an email address is rejected with a message.
            app.waitFor { s.shows("Not a valid email address.") }
            s.enter("settings-email", "pen.name@example.org")
            s.clickText("SAVE")
            // A valid address is saved and marked as an override.
            app.waitFor { s.shows("pen.name@example.org // override") }
        }
    }

    @Test
    fun fingerprintUnlockIsEnabledUsedAndForgotten() {
        TestApp().use { app ->
            app.setUp()
            val keys = app.graph.vault.exportKeys()
            val s = app.scene
            s.clickText("I'VE SAVED THESE")
            app.waitFor { s.shows("USE FINGERPRINT") }
            s.clickText("USE FINGERPRINT")
            app.overlayClosed()
            // Reads the stored fingerprint keys from secure prefs; null means none are stored.
            val stored = { app.container.activityBinder.securePrefs.getSecureString("pelnenex_vault_biometric_keys") }
            assertNotNull(stored())
            app.lock()
            // A dismissed prompt leaves the vault locked; a finger on the sensor opens it.
            BiometricPrompt.userResponse = BiometricPrompt.ERROR_NEGATIVE_BUTTON
            try {
                s.clickLast("UNLOCK WITH FINGERPRINT")
                app.waitFor { s.shows("Fingerprint unlock did not go through.") }
                assertEquals(VaultState.Locked, app.graph.vault.vaultStateFlow.value)
            } finally {
                // Cleared in finally so later prompts, in this test and in others, get the default
                // answer.
                BiometricPrompt.userResponse = null
            }
            // With the hook cleared, the prompt succeeds and the vault opens with the same keys.
            s.clickLast("UNLOCK WITH FINGERPRINT")
            app.overlayClosed()
            assertEquals(keys, app.graph.vault.exportKeys())
            s.clickText("FORGET FINGERPRINT")
            app.waitFor { s.shows("UNLOCK WITH FINGERPRINT") }
            // Forgetting the fingerprint removes the stored keys.
            assertNull(stored())
        }
    }
}
