package setup

import app.setup.CodexIdle
import app.setup.CodexUiState
import app.setup.CodexAwaitingCode
import app.setup.SetupViewModel
import app.ui.RefreshCoroutine
import fyi.ashleylewis.pelnenex.SceneDriver
import fyi.ashleylewis.pelnenex.TestApp
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import replacement.codexApproves

/** The Claude and ChatGPT subscriptions in the LLM settings dialog, against the server replacement. */
@RunWith(RobolectricTestRunner::class)
class SubscriptionTest {
    /** Launches the app, skips the vault offer and opens the LLM settings from the AI panel's footer. */
    private fun TestApp.openLlmSettings(): SceneDriver {
        start()
        openDialog("LLM \u2699", "llm-panel")
        return waitForTag("codex-connect").also { waitForTag("claude-connect") }
    }

    /** Clicks [text] until the dialog tagged [tag] is up: a dialog just closed can take a click before its layer goes. */
    private fun TestApp.openDialog(text: String, tag: String) {
        repeat(5) { scene.clickText(text); if (runCatching { waitFor(1000) { scene.find(tag) != null } }.isSuccess) return }
        error("$text opened no $tag")
    }

    /** GETs [path] from the server replacement as the signed-in account (what the server holds). */
    private fun TestApp.get(path: String): String = (URL(server.baseUrl + path).openConnection() as HttpURLConnection).run {
        setRequestProperty("Authorization", "Bearer ${graph.auth.token.value}")
        inputStream.readBytes().decodeToString()
    }

    /** The sign-in link the server handed out (the link button opens it; the headless scene has no browser). */
    private fun TestApp.signInLink(name: String) = Regex("\"url\":\"([^\"]+)\"").find(get("/api/$name-subscription"))!!.groupValues[1]

    /** CONNECT CLAUDE, read the code on the sign-in page the link opens, paste [code] (or it) and CONNECT. */
    private fun TestApp.connectClaude(code: String? = null) {
        scene.click("claude-connect")
        waitForTag("claude-code-input")
        assertTrue(scene.findText("OPEN CLAUDE SIGN-IN \u2197") != null)
        scene.click("claude-code-input")
        scene.type(code ?: get(signInLink("claude").removePrefix(server.baseUrl)))
        scene.click("claude-code-submit")
        waitFor { scene.find("claude-code-input") == null && scene.findText(if (code == null) "CONNECTED" else "CONNECT CLAUDE") != null }
    }

    /** CONNECT CHATGPT: the link and device code are shown until the server says connected. */
    private fun TestApp.connectChatGpt() {
        scene.click("codex-connect")
        waitForTag("codex-code")
        assertTrue(scene.findText("OPEN OPENAI SIGN-IN \u2197") != null && signInLink("codex").isNotEmpty())
        assertTrue(get("/api/codex-subscription").contains("\"code\":\"${scene.text("codex-code")}\""))
        waitFor { scene.findText("CONNECTED") != null }
    }

    /** TURN OFF, TURN ON and DISCONNECT (confirmed) on the one linked subscription, checked on the server. */
    private fun TestApp.turnOffOnAndDisconnect(name: String) {
        scene.clickText("TURN OFF")
        waitFor { scene.findText("CONNECTED \u00b7 OFF") != null }
        assertTrue(get("/api/$name-subscription").contains("\"subscription\":{}"))
        scene.clickText("TURN ON")
        waitFor { scene.findText("CONNECTED") != null }
        assertTrue(get("/api/$name-subscription").contains("\"subscription\":{\"enabled\":true}"))
        scene.clickText("DISCONNECT")
        scene.click(waitForTag("$name-disconnect").node("$name-disconnect"))
        waitForTag("$name-connect")
        assertEquals("{\"available\":true}", get("/api/$name-subscription"))
    }

    @Test
    fun claudeConnectsWithTheCodeFromItsSignInPage() = TestApp().use { app ->
        val scene = app.openLlmSettings()
        app.connectClaude()
        assertEquals("{\"available\":true,\"subscription\":{\"enabled\":true}}", app.get("/api/claude-subscription"))
        // Opened again, the dialog shows the status the server reports.
        scene.clickText("\u2715")
        app.waitFor { scene.find("llm-panel") == null }
        app.openDialog("LLM \u2699", "llm-panel")
        app.waitFor { scene.findText("CONNECTED") != null && scene.find("claude-connect") == null }
    }

    @Test
    fun claudeTurnsOffAndOnAndDisconnects() = TestApp().use { app ->
        app.openLlmSettings()
        app.connectClaude()
        app.turnOffOnAndDisconnect("claude")
    }

    @Test
    fun claudeShowsTheServersErrorForAWrongCodeAndCancelLeavesItUnlinked() = TestApp().use { app ->
        val scene = app.openLlmSettings()
        app.connectClaude("WRONG-CODE-1")
        assertTrue(scene.findText("That code doesn't match this sign-in.") != null)
        scene.click("claude-connect")
        app.waitForTag("claude-code-input")
        scene.clickText("CANCEL")
        app.waitForTag("claude-connect")
        assertEquals("{\"available\":true}", app.get("/api/claude-subscription"))
    }

    @Test
    fun chatGptConnectsOnceTheServerSaysConnected() = TestApp().use { app ->
        app.openLlmSettings()
        app.connectChatGpt()
        assertEquals("{\"available\":true,\"subscription\":{\"enabled\":true}}", app.get("/api/codex-subscription"))
    }

    @Test
    fun chatGptTurnsOffAndOnAndDisconnects() = TestApp().use { app ->
        app.openLlmSettings()
        app.connectChatGpt()
        app.turnOffOnAndDisconnect("codex")
    }

    @Test
    fun chatGptShowsADeclinedSignInAndCancelEndsOne() = TestApp().use { app ->
        val scene = app.openLlmSettings()
        app.server.codexApproves = false
        scene.click("codex-connect")
        app.waitForTag("codex-code")
        app.waitFor { scene.findText("The sign-in was declined on openai.com.") != null && scene.find("codex-connect") != null }
        scene.click("codex-connect")
        app.waitForTag("codex-code")
        scene.clickText("CANCEL")
        app.waitForTag("codex-connect")
        assertEquals("{\"available\":true}", app.get("/api/codex-subscription"))
    }

    /** The waiting ChatGPT sign-in: a cancel ends the polling, and five unreachable polls in a row end it with a message. */
    @Test
    fun chatGptPollingEndsWhenCancelledAndAfterFiveFailedPolls() = TestApp().use { app ->
        app.launch()
        val codex = SetupViewModel(app.graph.api, 1)
        fun polls() = synchronized(app.server.log) { app.server.log.count { it == "GET /api/codex-subscription/setup" } }
        runBlocking {
            RefreshCoroutine(2, codex)
            assertTrue((codex.state.value as CodexUiState).setup is CodexAwaitingCode)
            val polling = launch { codex.pollSetupStatus(200) }
            yield()
            RefreshCoroutine(0, codex)
            polling.join()
            assertEquals(0, polls())

            RefreshCoroutine(2, codex)
            val url = app.server.baseUrl
            app.server.close()
            System.setProperty("pelnenex.server", url)
            codex.pollSetupStatus(1)
        }
        val state = codex.state.value as CodexUiState
        assertEquals(CodexIdle, state.setup)
        assertEquals("Couldn't reach PelneNex.", state.message)
        assertFalse(state.connected)
    }

    /** A toggle the server refuses shows its error and keeps the flag. */
    @Test
    fun aRefusedToggleShowsTheServersErrorAndKeepsTheFlag() = TestApp().use { app ->
        app.launch()
        val codex = SetupViewModel(app.graph.api, 1)
        runBlocking { codex.setCodexEnabled(true) }
        val state = codex.state.value as CodexUiState
        assertEquals("No subscription is connected.", state.message)
        assertFalse(state.enabled || state.busy)
    }
}
