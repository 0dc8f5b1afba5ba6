package llm

import app.drive.OnDeviceLlm
import core.model.AiStatus
import fyi.ashleylewis.pelnenex.SceneDriver
import fyi.ashleylewis.pelnenex.TestApp
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import replacement.AppServer

@RunWith(RobolectricTestRunner::class)
class OnDeviceModelTest {
    /** The dialog lists the catalog with sizes; a download shows progress and cancels; again it completes; a gated one sends the token. */
    @Test
    fun catalogDownloadCancelAndGatedDownload() {
        TestApp().use { app ->
            val scene = app.ready()
            app.openLlmDialog()
            app.waitFor { scene.find(SMALL) != null }
            assertEquals(listOf("Story Small", "1 MB", "Story Gated", "2 MB"), listOf(SMALL, GATED).flatMap { scene.texts(it).take(2) })
            scene.tap(scene.inCard(SMALL, "DOWNLOAD"))
            app.waitFor { scene.texts(SMALL).any { it.startsWith("Downloading ") && it.endsWith(" of 1 MB") } }
            scene.tap(scene.inCard(SMALL, "CANCEL"))
            app.waitFor { scene.texts(SMALL).contains("DOWNLOAD") && app.activity.filesDir.resolve("models").list().isNullOrEmpty() }
            scene.tap(scene.inCard(SMALL, "DOWNLOAD"))
            app.waitFor { scene.texts(SMALL).contains("LOAD") }
            assertTrue(scene.texts(GATED).contains("Gated model: enter your Hugging Face token below."))
            scene.tap(scene.fieldAfter("HUGGING FACE TOKEN (gated models)")); scene.type("hf_writer")
            scene.tap(scene.inCard(GATED, "DOWNLOAD"))
            app.waitFor { scene.texts(GATED).contains("LOAD") }
            assertEquals(setOf("pelnenex%2Fstory-small.task", "pelnenex%2Fstory-gated.task"), app.activity.filesDir.resolve("models").list()!!.toSet())
        }
    }

    /** A loaded model continues the text on the device, streamed into the panel; STOP stops it; DELETE brings DOWNLOAD back. */
    @Test
    fun loadGenerateStopAndDelete() {
        TestApp().use { app ->
            val scene = app.ready()
            app.write(TEXT)
            app.openLlmDialog()
            app.waitFor { scene.find(SMALL) != null }
            scene.tap(scene.inCard(SMALL, "DOWNLOAD"))
            app.waitFor { scene.texts(SMALL).contains("LOAD") }
            scene.tap(scene.inCard(SMALL, "LOAD"))
            app.waitFor { scene.texts(SMALL).contains("UNLOAD") }
            app.closeDialog()
            app.writingPause()
            assertEquals(REPLY, scene.text("ai-suggestion"))
            assertNotNull(scene.findText("// ON-DEVICE MODEL \u2014 generation is free"))
            scene.clickText("REGENERATE")
            app.waitFor { app.graph.ai.state.value.suggestion.isNotEmpty() }
            scene.click("ai-stop")
            app.waitFor { app.graph.ai.state.value.status == AiStatus.Ready }
            val stopped = app.graph.ai.state.value.suggestion
            Thread.sleep(300); app.idle()
            assertEquals(stopped, scene.text("ai-suggestion"))
            assertTrue(stopped, REPLY.startsWith(stopped) && stopped.length < REPLY.length)
            app.openLlmDialog()
            scene.tap(scene.inCard(SMALL, "DELETE"))
            app.waitFor { scene.texts(SMALL).contains("DOWNLOAD") }
            assertFalse(app.graph.llmModels.isModelLoaded())
        }
    }

    /** Bytes go to a .part file that is renamed on completion; a cancel or a refused download leaves no file. */
    @Test
    fun downloadRules() {
        AppServer().use { server ->
            val engine = OnDeviceLlm(RuntimeEnvironment.getApplication())
            val target = File(engine.modelsDir(), "pelnenex%2Fstory-small.task")
            val partial = File(engine.modelsDir(), "pelnenex%2Fstory-small.task.part")
            fun url(id: String) = server.baseUrl + "/api/models/local-llm/files/pelnenex%2F$id"
            val seen = mutableListOf<Boolean>()
            runBlocking {
                try {
                    engine.downloadModel("pelnenex/story-small", url("story-small"), { engine.cancelRequested = true }, null)
                    fail("a cancelled download completed")
                } catch (e: IllegalStateException) {
                    assertEquals("cancelled", e.message)
                }
                assertFalse(partial.exists() || target.exists())
                engine.downloadModel("pelnenex/story-small", url("story-small"), { seen += partial.exists() && !target.exists() }, null)
                assertEquals(1_500_000L, target.length())
                assertFalse(partial.exists())
                assertTrue(seen.dropLast(1).all { it } && !seen.last())
                val refused = runCatching { engine.downloadModel("pelnenex/story-gated", url("story-gated"), {}, null) }.exceptionOrNull()
                assertEquals("The model repository refused the download (HTTP 401). Gated models need a Hugging Face token with the licence accepted.", refused?.message)
                assertEquals(listOf(target.name), engine.modelsDir().list()!!.toList())
            }
        }
    }

    private companion object {
        const val SMALL = "model-pelnenex/story-small"
        const val GATED = "model-pelnenex/story-gated"
        const val TEXT = "The rain fell on the old harbour town and the lamps along the quay went out one by one as the fishing boats came home late"
        /** The MediaPipe stand-in answers with the prompt's last 24 words reversed. */
        const val REPLY = "late home came boats fishing the as one by one out went quay the along lamps the and town harbour old the on fell"
    }
}

/** The texts shown in the card tagged [tag]. */
private fun SceneDriver.texts(tag: String): List<String> {
    val card = node(tag).id
    return nodes().filter { n -> generateSequence(n) { it.parent }.any { it.id == card } }.map { it.text() }.filter { it.isNotEmpty() }
}

/** The node showing [text] in the card tagged [tag]. */
private fun SceneDriver.inCard(tag: String, text: String) =
    nodes().first { n -> n.text() == text && generateSequence(n) { it.parent }.any { it.id == node(tag).id } }
