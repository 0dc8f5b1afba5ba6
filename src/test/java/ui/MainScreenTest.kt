/*
 * Drives the running app's main screen under Robolectric: the header menu and its panels, sign-out
 * and sign-in, the account dialog's sections, the theme and whether it persists, feedback sending,
 * and the save-flash and AI-glow effects. Fading menus and dialogs still take clicks, so every tap
 * goes through settle, which idles before and after the click. A dialog's nodes are picked as the
 * last matches in the node list, which is taken to be the dialog on top. The palette scheme is
 * global, so it is reset to Dark after each test.
 */
package ui

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.theme.AppPalette
import app.theme.Scheme
import app.vault.initVault
import core.model.AiStatus
import fyi.ashleylewis.pelnenex.TestApp
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.jetbrains.skia.Bitmap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import replacement.feedback

/** The main screen: header menu, account and settings dialogs, theme, feedback, effects. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /** Lets closing menus and dialogs fade out (they take the clicks until then). */
    private fun TestApp.settle() = repeat(30) { idle() }

    /**
     * Settling first keeps a dialog that is fading out from taking the click; settling after lets
     * the next step see the result.
     */
    private fun TestApp.tap(node: SemanticsNode) { settle(); scene.click(node); settle() }

    private fun TestApp.tap(tag: String) = tap(scene.node(tag))

    /** Opens the header menu and picks the entry tagged [tag]. */
    private fun TestApp.menu(tag: String) {
        // Goes through tap, so a menu that is fading out cannot swallow the click.
        tap("header-menu")
        waitFor { scene.find(tag) != null }
        tap(tag)
    }

    /** The close mark of the dialog on top. */
    private fun TestApp.closeDialog() = tap(scene.nodes().last { it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("Close") })

    /**
     * Joins each node's Text parts into one string; nodes without text are dropped.
     */
    private fun TestApp.texts() = scene.nodes().mapNotNull { n -> n.config.getOrNull(SemanticsProperties.Text)?.joinToString("") { it.text } }

    /** The text field of the dialog on top, focused, with [text] typed into it. */
    private fun TestApp.typeInDialog(text: String): SemanticsNode {
        // The last editable node is taken to be the field of the dialog on top.
        tap(scene.nodes().last { it.config.getOrNull(SemanticsProperties.EditableText) != null })
        scene.type(text)
        idle()
        // Looks the field up again after typing; the failed-send test later finds it again by its
        // id.
        return scene.nodes().last { it.config.getOrNull(SemanticsProperties.EditableText) != null }
    }

    @After
    fun darkAgain() {
        // AppPalette.scheme is shared by all tests, and the theme test sets it to Light.
        AppPalette.scheme = Scheme.Dark
    }

    /** Each menu entry opens its panel; LOG OUT signs out and, offline, LOG IN signs in again. */
    @Test
    fun theHeaderMenuOpensEachEntry() {
        TestApp().use { app ->
            val scene = app.start().scene
            // Pairs each menu entry with a text that only its panel shows, so the panel's arrival
            // and its closing can both be awaited.
            for ((entry, shows) in listOf("menu-chapters" to "// CHAPTERS", "menu-books" to "// BOOKS", "menu-account" to "DANGER ZONE", "menu-settings" to "THEME")) {
                app.menu(entry)
                app.waitFor { scene.findText(shows) != null }
                app.closeDialog()
                app.waitFor { scene.findText(shows) == null }
            }
            app.menu("menu-logout")
            // LOG OUT clears the auth token.
            app.waitFor { app.graph.auth.token.value == null }
            app.menu("menu-login")
            app.waitFor { app.graph.auth.token.value != null }
            // The server maps the new token to the test account, which shows the sign-in reached
            // the server.
            assertEquals("writer@example.com", app.server.tokens[app.graph.auth.token.value])
        }
    }

    /** The account dialog shows its sections; with a vault, the encryption section offers the fingerprint. */
    @Test
    fun theAccountDialogShowsItsSections() {
        TestApp().use { app ->
            app.start()
            // Sets up the vault directly instead of through the UI, so the account dialog shows
            // its encryption controls.
            runBlocking { app.graph.vault.initVault("correct horse") }
            app.menu("menu-account")
            app.waitFor { app.scene.findText("LOCK VAULT") != null }
            val texts = app.texts()
            for (section in listOf("AI CONTINUATION", "LLM", "NOTIFICATION EMAIL", "ENCRYPTION", "UNLOCK WITH FINGERPRINT", "ACCOUNT", "DANGER ZONE")) {
                // The message lists every text on screen when a section is missing.
                assertTrue("$section in $texts", section in texts)
            }
        }
    }

    /** The theme picked in SETTINGS colours the screen and comes back at the next start. */
    @Test
    fun theThemeChangesAndStaysAfterARestart() {
        // The first app is kept so the relaunch can start from its stored state.
        val first = TestApp()
        first.use { app ->
            app.start().menu("menu-settings")
            app.tap("theme-light")
            app.closeDialog()
            assertEquals(Scheme.Light, app.graph.theme.scheme)
            // Renders the scene and reads one pixel near the corner as the background colour.
            val pixel = Bitmap.makeFromImage(app.scene.render()).getColor(1, 1)
            // The ARGB bits sit in the upper 32 bits of a Compose sRGB Color's value, so shifting
            // right by 32 gives the same int that Skia's getColor returns.
            assertEquals(Scheme.Light.background.value.shr(32).toInt(), pixel)
        }
        // Resets the global scheme, so the Light checked below can only come from the saved
        // setting.
        AppPalette.scheme = Scheme.Dark
        TestApp().relaunch(first).use { app ->
            assertEquals(Scheme.Light, app.graph.theme.scheme)
        }
    }

    /** SETTINGS → SEND FEEDBACK: a blank note can't be sent; a note reaches the server and thanks. */
    @Test
    fun feedbackSendsANoteButNoBlankOne() {
        TestApp().use { app ->
            app.start().menu("menu-settings")
            app.tap("open-feedback")
            app.waitForTag("feedback-dialog")
            // A note of spaces only; after SEND, no feedback request may appear in the log.
            app.typeInDialog("   ")
            app.tap(app.scene.findText("SEND")!!)
            assertFalse("POST /api/feedback" in app.server.log)
            app.typeInDialog("The menu hides the save state.")
            app.tap(app.scene.findText("SEND")!!)
            app.waitFor { app.scene.findText("Thanks — your feedback was sent anonymously.") != null }
            // The server keeps the received notes in order; exactly this one arrived.
            assertEquals(listOf("The menu hides the save state."), app.server.feedback)
        }
    }

    /** A send that fails shows its error and keeps the note for another try. */
    @Test
    fun aFailedFeedbackSendShowsItsErrorAndKeepsTheText() {
        TestApp().use { app ->
            app.start().menu("menu-settings")
            app.tap("open-feedback")
            app.waitForTag("feedback-dialog")
            // Closing the server makes the send fail.
            app.server.close()
            val field = app.typeInDialog("Export is missing.")
            app.tap(app.scene.findText("SEND")!!)
            app.waitFor { app.scene.findText("Couldn't send — check your connection and try again.") != null }
            // Finds the same field by its id to read its current text, which must still hold the
            // note.
            assertEquals("Export is missing.", app.scene.nodes().first { it.id == field.id }.config[SemanticsProperties.EditableText].text)
            assertNotNull(app.scene.findText("SEND"))
        }
    }

    /** Accepting the draft into the book flashes the save burst, which ends after 4 s; discarding doesn't. */
    @Test
    fun theSaveFlashRunsWhenADraftIsAccepted() {
        TestApp().use { app ->
            app.start()
            // The discarded draft must not start the flash.
            app.tap("draft-field"); app.scene.type("Gone.")
            app.tap("discard-draft")
            assertNull(app.scene.find("save-flash"))
            app.tap("draft-field"); app.scene.type("He slept.")
            app.tap("accept-draft")
            assertNotNull(app.scene.find("save-flash"))
            // Enough idle passes to outlast the 4 s burst, after which the flash node is gone.
            repeat(260) { app.idle() }
            assertNull(app.scene.find("save-flash"))
        }
    }

    /** The embers glow over the AI panel while a continuation is generated; the glow goes once the last ember has. */
    @Test
    fun theEmbersGlowWhileTheAiGenerates() {
        TestApp().use { app ->
            app.start()
            app.tap("editor-body"); app.scene.type("The lighthouse keeper climbed the stairs.")
            assertNull(app.scene.find("ai-glow"))
            // Moves the main looper's clock 150 s forward so that delayed work after the typing,
            // such as starting the continuation, runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(150))
            app.waitFor { app.graph.ai.state.value.status == AiStatus.Generating }
            app.waitFor { app.scene.find("ai-glow") != null }
            // Two seconds of frames: the glow is up and embers rise; some still do when the job ends.
            repeat(120) { app.idle(); Thread.sleep(15) }
            assertNotNull(app.scene.find("ai-glow"))
            // Each failed check moves the looper 5 s forward so the generation can go on; run
            // always gives false, so only the Ready status ends the wait.
            app.waitFor(30_000) { app.graph.ai.state.value.status == AiStatus.Ready || run { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); false } }
            // The glow clears only after the last ember is gone, so this gets its own wait after
            // Ready.
            app.waitFor(20_000) { app.scene.find("ai-glow") == null }
        }
    }
}
