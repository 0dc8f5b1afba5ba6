/*
 * Tests the AI continuation panel end to end. This covers the writing pause that starts a server
 * job, polling, stop and retry, regenerate, dismiss and turn off, per-book suggestions, resuming a
 * job after a restart, running out of tokens, an expired session, and continuations from another
 * device. Top-level helpers drive the editor and the clock: pass advances the main looper, where
 * the pause and poll delay run; settle polls until the job ends; and closingDialog waits for a
 * dialog's semantics layer to leave. starts counts job starts in the server log, the main measure
 * of whether a pause started a job.
 */
package completion

import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import core.model.AiStatus
import fyi.ashleylewis.pelnenex.TestApp
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import replacement.AppServer
import replacement.tokenAccount

/**
 * The account the tests expect to be signed in, and the one callAsOtherDevice maps its token to.
 */
internal const val WRITER = "writer@example.com"

/** Launches the app signed in as the writer, past the vault offer, and types [text] into the editor. */
internal fun TestApp.open(text: String = "The lighthouse keeper climbed the spiral stairs every evening."): TestApp {
    start()
    // An empty text skips typing and leaves the editor untouched, for tests that expect the
    // server's book text.
    if (text.isNotEmpty()) write(text)
    return this
}

/** Types [text] into the editor, focusing it first. */
internal fun TestApp.write(text: String) {
    // Clicks repeat until the semantics report focus, as text typed into an unfocused editor would
    // go nowhere.
    clickUntil("editor-body") { scene.node("editor-body").config.getOrNull(SemanticsProperties.Focused) == true }
    scene.type(text)
    idle()
}

/** Runs [action], which closes a dialog, until the dialog has left the scene (a tap before that is lost). */
internal fun TestApp.closingDialog(action: () -> Unit) {
    // One semantics owner per layer, such as a dialog; a drop below this count means the dialog's
    // layer has gone.
    val layers = scene.scene.semanticsOwners.size
    action()
    // Strictly fewer, so a dialog replaced by another dialog keeps the wait going.
    waitFor { scene.scene.semanticsOwners.size < layers }
}

/** Taps [label] in a dialog. */
internal fun TestApp.answer(label: String) = closingDialog { scene.clickText(label) }

/** A tap beside an open dialog closes it. */
internal fun TestApp.tapAside() = closingDialog {
    // A press and release at (2, 2), near the top-left corner, which these tests treat as outside
    // any dialog.
    listOf(PointerEventType.Press, PointerEventType.Release).forEach { scene.scene.sendPointerEvent(it, Offset(2f, 2f)) }
}

/** Lets [seconds] pass on the main looper's clock, where the writing pause and the poll delay run. */
internal fun TestApp.pass(seconds: Long) {
    // Robolectric's paused main looper runs the delayed tasks due within the new clock time; idle
    // then lets what they posted run.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    idle()
}

internal val TestApp.ai: AiUiState get() = graph.ai.state.value

/** Polls (5 s apart) until the running job has ended. */
internal fun TestApp.settle() = waitFor { ai.status == AiStatus.Ready || ai.status == AiStatus.Error || run { pass(5); false } }

/** Lets the writing pause pass and the job it starts finish. */
internal fun TestApp.continueAfterPause() = pass(150).also { settle() }

/**
 * Each POST /api/generate/start line is one job started, counted under the log's lock.
 */
internal fun TestApp.starts() = synchronized(server.log) { server.log.count { it == "POST /api/generate/start" } }

/** REGENERATE, then the confirm dialog's REGENERATE. */
internal fun TestApp.regenerate() {
    // The panel's REGENERATE only opens the confirm dialog, which has its own REGENERATE button.
    scene.clickText("REGENERATE")
    idle()
    // Takes the last REGENERATE node, picking the dialog's button over the panel's button that the
    // first click used.
    closingDialog { scene.click(scene.nodes().last { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == "REGENERATE" } == true }) }
}

/** A call to the server from another device of the writer's; the reply body. */
internal fun AppServer.callAsOtherDevice(method: String, path: String, body: String? = null): String {
    // Registers a fixed token for the writer, so the server treats these calls as the same account
    // from another device.
    tokens["other-device"] = WRITER
    val c = URL(baseUrl + path).openConnection() as HttpURLConnection
    c.requestMethod = method
    c.setRequestProperty("Authorization", "Bearer other-device")
    // A body is sent only when given; the request is then marked as JSON and the body written as
    // UTF-8.
    if (body != null) c.apply { doOutput = true; setRequestProperty("Content-Type", "application/json") }.outputStream.use { it.write(body.toByteArray()) }
    // Codes 400 and up are read from the error stream, so failures return their body instead of
    // throwing.
    return (if (c.responseCode < 400) c.inputStream else c.errorStream).use { it.readBytes().decodeToString() }
}

@RunWith(RobolectricTestRunner::class)
class AiContinuationTest {
    /** After a writing pause the panel shows the job's progress, then its suggestion; the reasoning opens on a tap. */
    @Test
    fun aPauseShowsProgressThenTheSuggestionAndItsReasoning() {
        TestApp().use { app ->
            val scene = app.open().scene
            // Typing starts the pause over: no job until 150 s have passed without a keystroke.
            app.pass(100)
            app.write(" It was late.")
            app.pass(100)
            // 100 + 100 s have passed, but only 100 since the last keystroke, so no job has
            // started yet.
            assertEquals(0, app.starts())
            // 50 s more makes 150 since the typing, so the job starts.
            app.pass(50)
            assertNotNull(scene.findText("generating..."))
            assertNotNull(scene.find("ai-stop"))
            app.settle()
            assertTrue(scene.text("ai-suggestion").startsWith("Again, that word: lighthouse."))
            val reasoning = app.ai.reasoning
            assertTrue(reasoning.startsWith("Read 12 words"))
            // The reasoning is held in state but stays hidden until REASONING is tapped.
            assertNull(scene.findText(reasoning))
            scene.clickText("REASONING")
            app.idle()
            assertNotNull(scene.findText(reasoning))
        }
    }

    /** A tapped sentence goes in at the bookmark (which moves past it); with no bookmark, at the end. */
    @Test
    fun draftPutsTheTappedSentenceAtTheBookmarkOrTheEnd() {
        TestApp().use { app ->
            val scene = app.open("Opening line here. Closing line there.").scene
            val editor = app.graph.editor
            // Offset 18 is just after the period of Opening line here., before the space between
            // the two sentences.
            editor.toggleBookmark(18)
            app.continueAfterPause()
            // Tapping the suggestion picks a sentence; the draft button then inserts it.
            scene.click("ai-suggestion")
            app.idle()
            scene.click("ai-draft")
            app.idle()
            // Strips the known text on both sides to recover exactly the inserted sentence.
            val drafted = editor.getLiveText().removePrefix("Opening line here. ").removeSuffix(" Closing line there.")
            assertTrue(drafted.isNotEmpty() && app.ai.suggestion.contains(drafted))
            // The bookmark moves past the sentence plus one separating space: 18 + its length + 1.
            assertEquals(18 + drafted.length + 1, editor.bookmarkView.value!!.offset)
            // With the bookmark cleared, the next insert goes to the end of the text.
            editor.saveBookmark(null)
            scene.click("ai-suggestion")
            app.idle()
            scene.click("ai-draft")
            app.idle()
            // The second insert must follow all the existing text, including the first drafted
            // sentence.
            val appended = editor.getLiveText().removePrefix("Opening line here. $drafted Closing line there. ")
            assertTrue(appended.isNotEmpty() && app.ai.suggestion.contains(appended))
        }
    }

    /**
     * STOP cancels the server job (DELETE, nothing charged) and keeps the text that arrived; RETRY
     * runs a new job, whose cost the server takes off the balance the panel then shows.
     */
    @Test
    fun stopCancelsTheJobAndRetryRunsOneTheBalancePaysFor() {
        TestApp().use { app ->
            val scene = app.open().scene
            val account = app.server.tokenAccount(WRITER)
            // Exactly the writing pause, which starts the job.
            app.pass(150)
            // Waits for the first streamed text, so the stop happens mid-job.
            app.waitFor { app.ai.suggestion.isNotEmpty() }
            // The server job id, needed to find its DELETE and GET lines in the log.
            val job = app.graph.ai.stateHolder.current().activeGenJobId
            scene.click("ai-stop")
            app.waitFor { synchronized(app.server.log) { "DELETE /api/generate/$job" in app.server.log } }
            assertEquals("Again, that word: lighthouse.", app.ai.suggestion)
            // Still 10,000: stopping charged nothing.
            assertEquals(10_000, account.balance)
            // Ten more seconds cover at least one poll delay; a single GET of the job means
            // polling ended at STOP.
            app.pass(10)
            assertEquals(1, synchronized(app.server.log) { app.server.log.count { it == "GET /api/generate/$job" } })
            scene.clickText("RETRY")
            app.settle()
            // The retry is a second start, not a resumed poll.
            assertEquals(2, app.starts())
            assertTrue(account.balance < 10_000 && app.ai.suggestion.endsWith("the story went on."))
            // The footer label shows whatever balance the server now holds after the charge.
            assertNotNull(scene.findText("// SHARED MODEL (HOSTED) \u00b7 ${account.balance} TOKENS"))
        }
    }

    /** REGENERATE asks first (it costs twice): CANCEL keeps the suggestion, the confirmation replaces it. */
    @Test
    fun regenerateAsksFirstThenReplacesTheSuggestion() {
        TestApp().use { app ->
            val scene = app.open().scene
            app.continueAfterPause()
            val first = app.ai.suggestion
            scene.clickText("REGENERATE")
            app.idle()
            // The confirm dialog warns about the double cost before anything is sent.
            assertTrue(scene.nodes().any { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { "costs 2x tokens" in it.text } == true })
            app.answer("CANCEL")
            // CANCEL started nothing, so there is still only the first job.
            assertEquals(1, app.starts())
            app.regenerate()
            app.settle()
            assertEquals(2, app.starts())
            assertNotEquals(first, app.ai.suggestion)
            // The server saw the second start flagged as a regenerate.
            assertTrue(app.server.tokenAccount(WRITER).lastWasRegenerate)
        }
    }

    /**
     * The first DISMISS asks: TURN OFF stops the AI (no job after a pause) until ENABLE; "just dismiss
     * this one" drops only this suggestion, and later ones are dismissed without asking.
     */
    @Test
    fun dismissDropsThisOneAndTurnOffStopsTheAiUntilEnabled() {
        TestApp().use { app ->
            val scene = app.open().scene
            app.continueAfterPause()
            scene.click("ai-dismiss")
            app.idle()
            // The first dismiss asks how far to go; TURN OFF disables the AI.
            app.answer("TURN OFF")
            assertNotNull(scene.findText("// AI continuation is off"))
            app.write(" The lamp was cold.")
            // A full pause with the AI off starts no job.
            app.pass(150)
            assertEquals(1, app.starts())
            scene.clickText("ENABLE")
            // ENABLE leads to a second job, which settle waits out.
            app.settle()
            assertEquals(2, app.starts())
            scene.click("ai-dismiss")
            app.idle()
            // CANCEL drops only this suggestion: the AI stays on and goes back to idle.
            app.answer("CANCEL")
            assertEquals(AiStatus.Idle, app.ai.status)
            assertNull(scene.find("ai-suggestion"))
            app.write(" Gulls.")
            app.continueAfterPause()
            scene.click("ai-dismiss")
            app.idle()
            // From now on a dismiss asks nothing, so no TURN OFF prompt appears.
            assertNull(scene.findText("TURN OFF"))
            assertEquals(AiStatus.Idle, app.ai.status)
            assertEquals(false, app.ai.disabled)
        }
    }

    /** Each book keeps its own suggestion, shown again when the book is opened. */
    @Test
    fun eachBooksSuggestionComesBackWhenTheBookIsOpened() {
        TestApp().use { app ->
            app.open()
            app.continueAfterPause()
            val first = app.ai.suggestion
            val editor = app.graph.editor
            // The new book gets its own id, read once its text has a suggestion.
            editor.newBook()
            app.idle()
            app.write("Snow fell on the harbour and the boats stayed in.")
            app.continueAfterPause()
            val second = app.ai.suggestion
            val book = editor.state.value.currentBookId
            // default is the id of the first book.
            editor.openBook("default")
            app.idle()
            assertEquals(first, app.scene.text("ai-suggestion"))
            editor.openBook(book)
            app.idle()
            assertEquals(second, app.scene.text("ai-suggestion"))
            // Reopening books shows the stored suggestions without starting jobs, so there are
            // still two.
            assertEquals(2, app.starts())
        }
    }

    /** A job still running when the app closed is polled again at the next start, not started anew. */
    @Test
    fun aJobStillRunningAtCloseIsPickedUpAtTheNextStart() {
        // Not wrapped in use: this app is closed by hand below, and its server is handed to the
        // next app.
        val first = TestApp().open()
        first.pass(150)
        first.waitFor { first.ai.suggestion.isNotEmpty() }
        val job = first.graph.ai.stateHolder.current().activeGenJobId
        // The app closes mid-job: its polling ends; the server's job and the pending job key stay.
        first.graph.ai.cancelJobs(false)
        // Takes the activity through pause, stop and destroy, as when the app closes.
        first.controller.pause().stop().destroy()
        // The same server instance, so the job and the token account carry over.
        TestApp(first.server).use { app ->
            app.relaunch(first)
            app.settle()
            assertEquals(AiStatus.Ready, app.ai.status)
            // The finished ending shows the resumed job ran to completion.
            assertTrue(app.ai.suggestion.endsWith("the story went on."))
            assertTrue("GET /api/generate/$job" in app.server.log)
            // Still one start: the job was picked up by polling, not started again.
            assertEquals(1, app.starts())
        }
    }

    /** A 402 empties the balance the panel shows; the next pause opens the paywall: buy tokens or use an own model. */
    @Test
    fun outOfTokensShowsAnEmptyBalanceAndThePaywall() {
        TestApp().use { app ->
            val scene = app.open().scene
            // The billing config must name the writer before the balance is emptied.
            app.waitFor { app.graph.billing.configFlow.value.revenueCatAppUserId == WRITER }
            // With the balance at zero on the server, the next job start is refused with 402.
            app.server.tokenAccount(WRITER).balance = 0
            app.pass(150)
            app.waitFor { scene.findText("// 0 TOKENS") != null }
            // The refused start leaves the AI idle, not in error.
            assertEquals(AiStatus.Idle, app.ai.status)
            app.write(" More.")
            // This pause opens the paywall instead of starting a job, so the start count stays at
            // one.
            app.pass(150)
            app.waitForTag("buy-topup")
            assertNotNull(scene.find("buy-lifetime"))
            assertNotNull(scene.findText("USE MY LLM"))
            assertEquals(1, app.starts())
        }
    }

    /** A 401 from the job start raises the session-expired panel, and the AI doesn't stay "generating". */
    @Test
    fun anExpiredSessionShowsTheSessionPanel() {
        TestApp().use { app ->
            app.open()
            // With every token dropped, each request from the app now gets 401.
            app.server.tokens.clear()
            app.pass(150)
            app.waitForTag("session-expired")
            // Another call of the app's may meet the 401 first: the job's own 401 then follows.
            app.waitFor { app.ai.status == AiStatus.Idle }
            assertEquals(1, app.starts())
        }
    }

    /** A continuation another device finished for the open book is offered: USE IT, TO BIN or DISCARD (not offered again). */
    @Test
    fun aContinuationFromAnotherDeviceIsOffered() {
        // A fresh server, seeded before any app starts, so the app finds the other device's work
        // at launch.
        val server = AppServer()
        // Saves the default book at base version 0, as the other device.
        server.callAsOtherDevice("POST", "/api/novel", """{"bookId":"default","title":"Untitled Novel","text":"Rain on the roof of the old mill.","baseVersion":0}""")
        // The other device writes on between its continuations, so each one differs from the last.
        fun otherDeviceContinues(text: String): String {
            // The first GET's reply is thrown away; the partialText of the second GET is taken as
            // the finished continuation.
            val job = Regex("\"jobId\":\"([^\"]+)").find(server.callAsOtherDevice("POST", "/api/generate/start", """{"bookId":"default","text":"$text"}"""))!!.groupValues[1]
            server.callAsOtherDevice("GET", "/api/generate/$job")
            return Regex("\"partialText\":\"([^\"]+)").find(server.callAsOtherDevice("GET", "/api/generate/$job"))!!.groupValues[1]
        }
        val used = otherDeviceContinues("Rain on the mill.")
        TestApp(server).use { app ->
            val scene = app.open("").scene
            val editor = app.graph.editor
            // A local helper that shadows TestApp.answer: it waits for the banner, clears the
            // panel's own prompt, then taps the label until the banner leaves.
            fun answer(label: String) {
                app.waitForTag("ai-remote-banner")
                // The AI panel's own prompt comes up over the banner: tapped away first.
                app.waitFor { scene.findText("KEEP (SWITCH MODE)") != null }
                app.tapAside()
                // Clicks repeat until the banner goes, since one right after the tap aside can be
                // lost.
                app.clickUntil({ scene.findText(label)!! }) { scene.find("ai-remote-banner") == null }
            }
            // Switching to a new book and back to default makes the app load the book again, which
            // is where the banner comes from.
            fun reopen() = editor.newBook().also { editor.openBook("default") }.also { app.pass(1) }
            answer("USE IT")
            // USE IT makes the other device's text the suggestion.
            assertEquals(used, app.ai.suggestion)
            val binned = otherDeviceContinues("Wind over the weir.")
            reopen()
            answer("TO BIN")
            // TO BIN appends the continuation to the book's draft.
            assertTrue(editor.metadataView.value.draft.endsWith(binned))
            otherDeviceContinues("Frost along the millrace.")
            reopen()
            answer("DISCARD")
            // Counts GET /api/novel lines, one per book fetch.
            fun fetches() = synchronized(server.log) { server.log.count { it == "GET /api/novel" } }
            val before = fetches()
            reopen()
            // Waits for two more fetches, so the reopen's loads are done before the banner is
            // checked.
            app.waitFor { fetches() >= before + 2 }
            app.pass(1)
            // A discarded continuation is not offered again.
            assertNull(scene.find("ai-remote-banner"))
        }
    }
}
