package llm

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.llm.LlmApiFormat
import app.llm.EndpointLlmConfig
import app.llm.LlmProvider
import app.llm.EndpointModel
import app.llm.StreamChunkHandler
import app.ui.MappingAdapter
import core.model.AiStatus
import fyi.ashleylewis.pelnenex.SceneDriver
import fyi.ashleylewis.pelnenex.TestApp
import java.net.ServerSocket
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OwnEndpointTest {
    /** Settings from the dialog; a writing pause continues the text through the endpoint; the settings survive a restart. */
    @Test
    fun settingsFromTheDialogContinueTheTextAndSurviveARestart() {
        val first = TestApp()
        first.use { app ->
            val scene = app.ready()
            app.write(TEXT)
            app.openLlmDialog()
            scene.tap(scene.node("llm-enable"))
            scene.tap(scene.textNode(LlmProvider.CUSTOM.displayName))
            scene.tap(scene.fieldAfter("BASE URL")); scene.type(app.server.baseUrl + "/llm/openai/v1")
            scene.tap(scene.fieldAfter("API KEY (blank for a local server)")); scene.type("sk-writer")
            scene.tap(scene.textNode("TEST CONNECTION"))
            app.waitFor { scene.findText("story-2") != null }
            scene.tap(scene.textNode("story-2"))
            app.closeDialog()
            app.writingPause()
            assertEquals(REPLY, scene.text("ai-suggestion"))
            assertNotNull(scene.findText("// YOUR OWN LLM \u2014 generation is free"))
        }
        TestApp().relaunch(first).use { app ->
            app.waitForTag("editor-body")
            assertEquals(EndpointLlmConfig(true, LlmProvider.CUSTOM, first.server.baseUrl + "/llm/openai/v1", "story-2", "sk-writer"), app.graph.llm.configFlow.value)
        }
    }

    /** With each of the three formats on, REGENERATE continues the text through it, streamed into the panel. */
    @Test
    fun eachFormatContinuesTheText() {
        TestApp().use { app ->
            val scene = app.ready()
            app.write(TEXT)
            for ((preset, path, key) in listOf(
                Triple(LlmProvider.OPENAI, "/llm/openai/v1", "sk-writer"),
                Triple(LlmProvider.ANTHROPIC, "/llm/anthropic/v1", "sk-ant-writer"),
                Triple(LlmProvider.OLLAMA, "/llm/ollama", ""),
            )) {
                app.useEndpoint(preset, path, key, "story-1")
                if (preset == LlmProvider.OPENAI) app.writingPause() else { scene.clickText("REGENERATE"); app.waitUntilSettled() }
                assertEquals(REPLY, scene.text("ai-suggestion"))
                // Start-up requests to the app server may still arrive after the endpoint's.
                assertTrue(synchronized(app.server.log) { app.server.log.last { it.startsWith("POST /llm/") } }.startsWith("POST $path/"))
            }
        }
    }

    /** A wrong key and an unreachable endpoint show their messages at TEST; a missing model in the panel, where RETRY goes on. */
    @Test
    fun wrongKeyUnreachableEndpointAndMissingModelShowTheirMessages() {
        TestApp().use { app ->
            val scene = app.ready()
            app.write(TEXT)
            app.useEndpoint(LlmProvider.ANTHROPIC, "/llm/anthropic/v1", "sk-wrong", "story-1")
            app.openLlmDialog()
            scene.tap(scene.textNode("TEST CONNECTION"))
            app.waitFor { scene.nodes().any { it.text().startsWith("The endpoint rejected the API key. ") && it.text().contains("invalid x-api-key") } }
            val closed = ServerSocket(0).use { it.localPort }
            app.graph.llm.setBaseUrl("http://127.0.0.1:$closed/v1")
            scene.tap(scene.textNode("TEST CONNECTION"))
            app.waitFor { scene.nodes().any { it.text().contains("Failed to connect to /127.0.0.1:$closed") } }
            app.closeDialog()
            app.useEndpoint(LlmProvider.ANTHROPIC, "/llm/anthropic/v1", "sk-ant-writer", "story-9")
            app.writingPause()
            assertTrue(scene.text("ai-suggestion"), scene.text("ai-suggestion").startsWith("Local LLM error. Check the connection in settings, then tap RETRY.\n"))
            assertTrue(scene.text("ai-suggestion").contains("model: story-9"))
            app.graph.llm.selectModel(EndpointModel("story-1", "story-1"))
            scene.clickText("RETRY")
            app.waitUntilSettled()
            assertEquals(REPLY, scene.text("ai-suggestion"))
        }
    }

    /** The three stream formats: text and reasoning apart, keep-alives and other events skipped, reading ends at each end mark. */
    @Test
    fun streamParsingOfEachFormat() {
        fun parse(format: LlmApiFormat, sse: Boolean, vararg lines: String): List<String> {
            val text = StringBuilder(); val reasoning = StringBuilder(); val chunks = mutableListOf<String>()
            val handler = StreamChunkHandler(format, { reasoning.append(it) }, text) { chunks += it }
            val read = if (sse) MappingAdapter(handler, 3) else handler
            lines.takeWhile { read(it) as Boolean }
            return listOf(text.toString(), reasoning.toString(), chunks.joinToString("|"))
        }
        assertEquals(listOf("Once upon", "hmm", "Once| upon"), parse(LlmApiFormat.OPENAI, true,
            ": keep-alive", """data: {"choices":[{"delta":{"reasoning_content":"hmm"}}]}""", """data: {"choices":[{"delta":{"content":"Once"}}]}""",
            "", """data:{"choices":[{"delta":{"content":" upon"}}]}""", "data: [DONE]", """data: {"choices":[{"delta":{"content":"late"}}]}"""))
        assertEquals(listOf("Once upon", "plan", "Once| upon"), parse(LlmApiFormat.ANTHROPIC, true,
            "event: message_start", """data: {"type":"message_start"}""", "event: content_block_delta",
            """data: {"type":"content_block_delta","delta":{"type":"thinking_delta","thinking":"plan"}}""",
            """data: {"type":"content_block_delta","delta":{"type":"text_delta","text":"Once"}}""", """data: {"type":"ping"}""",
            """data: {"type":"content_block_delta","delta":{"type":"text_delta","text":" upon"}}""", """data: {"type":"message_stop"}""",
            """data: {"type":"content_block_delta","delta":{"type":"text_delta","text":"late"}}"""))
        assertEquals(listOf("Once upon", "", "Once| upon"), parse(LlmApiFormat.OLLAMA, false,
            """{"message":{"role":"assistant","content":"Once"},"done":false}""", "", "not json",
            """{"message":{"role":"assistant","content":" upon"},"done":false}""", """{"done":true}""", """{"message":{"content":"late"},"done":false}"""))
    }

    private companion object {
        const val TEXT = "The rain fell on the old harbour town"
        /** The endpoint replacement answers with the prompt's last words reversed. */
        const val REPLY = "town harbour old the on fell rain The far: so Text"
    }
}

/** Turns the own endpoint on at the server replacement's [path], as the settings dialog would. */
internal fun TestApp.useEndpoint(preset: LlmProvider, path: String, key: String, model: String) = graph.llm.run {
    setEnabled(true); selectPreset(preset); setBaseUrl(server.baseUrl + path); setToken(key); selectModel(EndpointModel(model, model))
}

/** Waits until the continuation under way has ended. */
internal fun TestApp.waitUntilSettled() =
    waitFor { idle(); graph.ai.state.value.status.let { it == AiStatus.Ready || it == AiStatus.Error } }

internal fun SemanticsNode.text() = config.getOrNull(SemanticsProperties.Text)?.joinToString("") { it.text }.orEmpty()

/** Past the first start's vault offer, with its overlay gone. */
internal fun TestApp.ready(): SceneDriver {
    start()
    settle()
    return scene
}

/** Lets closing overlays and dialogs finish their animations (they take the clicks until then). */
internal fun TestApp.settle() = repeat(20) { idle() }

/** Types [text] into the editor. */
internal fun TestApp.write(text: String) {
    waitFor { scene.click("editor-body"); idle(); scene.node("editor-body").config.getOrNull(SemanticsProperties.Focused) == true }
    scene.type(text)
    idle()
}

internal fun TestApp.openLlmDialog() {
    scene.clickText("LLM \u2699")
    waitFor { scene.find("llm-settings") != null }
    settle()
}

internal fun TestApp.closeDialog() {
    scene.clickText("\u2715")
    waitFor { scene.find("llm-panel") == null }
    settle()
}

/** The writing pause passes; waits until the continuation it started has ended. */
internal fun TestApp.writingPause() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(151))
    waitUntilSettled()
}

/** The node showing [text]. */
internal fun SceneDriver.textNode(text: String) = findText(text) ?: error("no node shows $text")

/** The first text field after the label [label]. */
internal fun SceneDriver.fieldAfter(label: String): SemanticsNode {
    val all = nodes()
    val at = all.indexOfFirst { it.id == textNode(label).id }
    return all.drop(at).first { it.config.getOrNull(SemanticsProperties.EditableText) != null }
}

/** Scrolls [node]'s scrolling ancestor until it is in view (as ui-test's performScrollTo), then clicks it. */
internal fun SceneDriver.tap(node: SemanticsNode) {
    fun now() = nodes().first { it.id == node.id }
    val scroller = generateSequence(node.parent) { it.parent }.firstOrNull { it.config.getOrNull(SemanticsActions.ScrollBy) != null }
    if (scroller != null) {
        val n = now()
        scroller.config[SemanticsActions.ScrollBy].action?.invoke(0f, n.positionInRoot.y + n.size.height / 2f - scroller.boundsInRoot.center.y)
        var last = n.positionInRoot
        for (i in 0 until 60) { render().close(); val p = now().positionInRoot; if (p == last && i > 2) break; last = p }
    }
    click(now())
}
