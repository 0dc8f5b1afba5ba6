/*
 * Drives the whole app under Robolectric against the server replacement to check sign-in, offline
 * start, sign-out, session expiry and account deletion. Each test builds a TestApp, starts it, and
 * reads results from three places: the server's token map and request log, the secure preferences,
 * and the auth graph's token flow. Every click goes through tap, which first lets frames run so a
 * fading dialog no longer catches it. The longer helpers build menu and settings paths on top of
 * tap.
 */
package auth

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.semantics.SemanticsNode
import fyi.ashleylewis.pelnenex.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import replacement.signInAs

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * A click once a dialog that just closed has faded out (0.2 s of frames): until then the scene
     * hands clicks to the closing dialog's layer, whose outside click dismisses it again.
     */
    private fun TestApp.tap(node: SemanticsNode) {
        // The thirty idle passes are what give the closing dialog's fade time to finish before the
        // click is sent.
        repeat(30) { idle() }
        scene.click(node)
        // One more idle so the click's effects are composed before the caller checks anything.
        idle()
    }

    private fun TestApp.tap(tag: String) = tap(scene.node(tag))

    /** Scrolls the panel tagged [panel] with the mouse wheel until [text] shows, and taps it. */
    private fun TestApp.tapText(text: String, panel: String? = null) {
        // Empty bounds mean the text exists but lies outside the panel's visible area. Each wheel
        // step of 5 moves the panel, and the loop repeats until the text is laid out in view. With
        // panel null the condition short-circuits, so no scrolling happens.
        while (panel != null && scene.findText(text)!!.boundsInRoot.isEmpty) {
            scene.scene.sendPointerEvent(PointerEventType.Scroll, scene.node(panel).boundsInRoot.center, Offset(0f, 5f))
            idle()
        }
        // A missing label fails the test with the text named, rather than with a bare null error.
        tap(scene.findText(text) ?: error("no node shows $text"))
    }

    /** Opens the header menu and picks the entry tagged [tag]. */
    private fun TestApp.menu(tag: String) {
        tap("header-menu")
        // Menu entries exist only after the menu has composed, so the tap waits for the tagged
        // node instead of tapping blindly.
        waitFor { scene.find(tag) != null }
        tap(tag)
    }

    /** Settings (the menu's ACCOUNT) → danger zone → the delete-account tab, with [confirmation] typed. */
    private fun TestApp.deleteTab(confirmation: String) {
        menu("menu-account")
        waitFor { scene.findText("DELETE ACCOUNT") != null }
        // DELETE ACCOUNT can lie below the visible part of the settings panel, hence the scrolling
        // tap.
        tapText("DELETE ACCOUNT", "settings-panel")
        waitFor { scene.find("settings-delete-confirm") != null }
        tap("settings-delete-confirm")
        // Typed into the confirmation field; the tests below rely on exactly DELETE enabling the
        // button.
        scene.type(confirmation)
        // No panel is given: DELETE FOREVER is expected on screen without scrolling.
        tapText("DELETE FOREVER")
    }

    private val TestApp.secure get() = container.activityBinder.securePrefs

    /**
     * The auth repository's current token; null while signed out.
     */
    private val TestApp.token get() = graph.auth.token.value

    /** Signed in at start through the browser: the token is stored and the header menu names the account. */
    @Test
    fun signsInAtStartAndShowsTheAccount() {
        TestApp().use { app ->
            app.start()
            // The server's token map ties the issued token to the account, which shows the sign-in
            // went through the server.
            assertEquals("writer@example.com", app.server.tokens[app.token])
            // The same token must also sit in secure storage under the key a logout removes.
            assertEquals(app.token, app.secure.getSecureString("pelnenex_app_token"))
            app.tap("header-menu")
            // The menu text depends on the fetched account, so this waits for it rather than
            // asserting once.
            app.waitFor { app.scene.findText("ACCOUNT · writer@example.com") != null }
        }
    }

    /** A cancelled sign-in leaves the app offline; the offline pill tries again and signs in. */
    @Test
    fun cancelledSignInStaysOfflineUntilThePillSignsIn() {
        // With signInAs null the server answers the browser sign-in as cancelled, as the message
        // checked below shows.
        TestApp().apply { server.signInAs = null }.use { app ->
            app.start().waitForTag("offline-pill")
            app.tap("offline-pill")
            app.waitFor { app.scene.findText("Login cancelled.") != null }
            // A cancelled sign-in must store no token.
            assertNull(app.secure.getSecureString("pelnenex_app_token"))
            app.server.signInAs = "writer@example.com"
            app.tap("offline-pill")
            // Both conditions must hold: a token alone does not prove the UI has left offline
            // mode.
            app.waitFor { app.token != null && app.scene.find("offline-pill") == null }
            assertEquals("writer@example.com", app.server.tokens[app.secure.getSecureString("pelnenex_app_token")])
        }
    }

    /** With the server down the app starts offline and the pill says so. */
    @Test
    fun unreachableServerStartsOffline() {
        TestApp().use { app ->
            app.server.close()
            // Closing the server before start makes every request fail, so the start lands in
            // offline mode.
            app.start().waitForTag("offline-pill")
            app.tap("offline-pill")
            // The pill's retry reports the unreachable server, a different message from the
            // cancelled sign-in.
            app.waitFor { app.scene.findText("Couldn't reach PelneNex.") != null }
            assertNull(app.token)
        }
    }

    /** LOG OUT opens the server's logout page, clears the stored token and locks the vault. */
    @Test
    fun signOutClearsTheTokenAndLocksTheVault() {
        TestApp().use { app ->
            app.start().menu("menu-logout")
            app.waitFor { app.token == null && app.scene.find("offline-pill") != null }
            assertNull(app.secure.getSecureString("pelnenex_app_token"))
            assertTrue(app.graph.vault.lockedFlow.value)
            // Signing out also requests the server's logout page, which shows up in its request
            // log.
            assertTrue("GET /cdn-cgi/access/logout" in app.server.log)
        }
    }

    /** The server forgets the session; the next save gets a 401 and raises the session-expired panel. */
    private fun TestApp.expire() {
        // Done under the server's monitor, since the server may be handling the app's requests at
        // the same moment.
        synchronized(server) { server.tokens.clear() }
        // Any save now carries a token the server no longer knows, so it answers 401.
        tap("save-button")
        waitFor { scene.find("session-expired") != null }
    }

    /** A save the server refuses (401) raises the panel; LOG IN AGAIN signs in anew. */
    @Test
    fun rejectedSessionLogsInAgain() {
        TestApp().use { app ->
            val first = app.start().token
            app.expire()
            app.tap("session-login")
            app.waitFor { app.token != null && app.token != first && app.scene.find("session-expired") == null }
            assertEquals("writer@example.com", app.server.tokens[app.secure.getSecureString("pelnenex_app_token")])
        }
    }

    /** The panel's DISMISS signs out. */
    @Test
    fun rejectedSessionDismissedSignsOut() {
        TestApp().use { app ->
            app.start().expire()
            // DISMISS signs out instead of signing in again, so the stored token is gone
            // afterwards.
            app.tap("session-dismiss")
            app.waitFor { app.token == null && app.scene.find("session-expired") == null }
            assertNull(app.secure.getSecureString("pelnenex_app_token"))
        }
    }

    /** DELETE FOREVER deletes the account on the server, clears the fingerprint keys and signs out. */
    @Test
    fun deleteAccountDeletesOnTheServerAndSignsOut() {
        TestApp().use { app ->
            app.start()
            // Seeds an entry under the fingerprint key so its removal by the deletion can be
            // checked.
            app.secure.putSecureString("pelnenex_vault_biometric_keys", "{}")
            app.deleteTab("DELETE")
            app.waitFor { app.token == null }
            assertTrue("DELETE /api/account" in app.server.log)
            // No token on the server maps to the account any more.
            assertFalse("writer@example.com" in app.server.tokens.values)
            assertNull(app.secure.getSecureString("pelnenex_vault_biometric_keys"))
            assertNull(app.secure.getSecureString("pelnenex_app_token"))
        }
    }

    /** Anything but DELETE keeps the button off: nothing reaches the server. */
    @Test
    fun wrongConfirmationTextKeepsTheAccount() {
        TestApp().use { app ->
            app.start().deleteTab("delete")
            // Ten idle passes give any request that was wrongly sent time to reach the log before
            // the checks.
            repeat(10) { app.idle() }
            // The text really reached the field, so the refusal comes from its content and not
            // from a lost keystroke.
            assertEquals("delete", app.scene.text("settings-delete-confirm"))
            assertFalse("DELETE /api/account" in app.server.log)
            assertEquals("writer@example.com", app.server.tokens[app.token])
        }
    }
}
