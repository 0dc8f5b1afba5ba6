package fyi.ashleylewis.pelnenex

import android.content.Intent
import android.os.Looper
import androidx.activity.compose.ComposeHost
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.drive.DataStoreProvider
import graph.AppGraph
import java.io.File
import org.jetbrains.skia.EncodedImageFormat
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import replacement.AppServer
import startup.AppContainer

/**
 * One running app for a test: the server replacement on loopback, MainActivity launched through
 * Robolectric with the graph PelneNexApplication builds (AppComponent.createGraph), and its scene.
 * Configure [server] (e.g. `server.signInAs = null`) before [launch]; close it at the end.
 */
class TestApp(val server: AppServer = AppServer()) : AutoCloseable {
    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()
    val container: AppContainer get() = AppContainer.components.value ?: error("the graph is not built")
    val graph: AppGraph get() = container.graph
    val scene: SceneDriver by lazy { SceneDriver(ComposeHost.sceneOf(activity) ?: error("setContent has not run")) }

    /**
     * Starts MainActivity and waits until the graph is published and the start's browser sign-in
     * has ended: signed in as `server.signInAs`, or (null) offline after a cancelled sign-in.
     */
    fun launch(): TestApp {
        server.use()
        freshPreferences()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor { AppContainer.components.value != null }
        waitFor { graph.auth.token.value != null || graph.auth.apiReachable.value }
        return this
    }

    /** [launch]es and, once signed in, skips the vault set-up a new account is offered, until its overlay has gone. */
    fun start(): TestApp = apply {
        val s = launch().waitForTag("editor-body")
        if (graph.auth.token.value != null) {
            waitFor { s.findText("SKIP FOR NOW") != null }
            // Its click action, as a screen reader's: a dialog up over the offer (the AI panel's prompt) would take a tap.
            generateSequence(s.findText("SKIP FOR NOW")) { it.parent }.first { SemanticsActions.OnClick in it.config }.config[SemanticsActions.OnClick].action!!()
            waitFor { s.find("vault-overlay") == null }
        }
    }

    /**
     * Runs what is due on the main looper (Dispatchers.Main), hands the browser stand-in's callback
     * intents to the activity as a singleTop launch would (pause, onNewIntent, resume), renders a frame.
     */
    fun idle() {
        val main = shadowOf(Looper.getMainLooper())
        main.idle()
        while (true) {
            val started: Intent = shadowOf(activity.application).nextStartedActivity ?: break
            if (started.data?.scheme == "pelnenex") controller.pause().newIntent(started).resume()
            main.idle()
        }
        if (ComposeHost.sceneOf(activity) != null) scene.render().close()
    }

    /** Idles until [condition] holds (work on the server and the browser runs on other threads). */
    fun waitFor(timeoutMs: Long = 20_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out; tags on screen: ${runCatching { scene.tags() }.getOrNull()}" }
            Thread.sleep(10)
        }
    }

    /** Clicks [node] until [done]: the first click after a dialog closed can be lost in the scene. */
    fun clickUntil(node: () -> SemanticsNode, done: () -> Boolean) = waitFor { done() || false.also { scene.click(node()); idle() } }
    fun clickUntil(tag: String, done: () -> Boolean) = clickUntil({ scene.node(tag) }, done)

    /** Waits until a node tagged [tag] is on screen and returns the driver. */
    fun waitForTag(tag: String, timeoutMs: Long = 20_000): SceneDriver = scene.also { s -> waitFor(timeoutMs) { s.find(tag) != null } }

    /**
     * Starts the app again on the preferences the [earlier], closed TestApp left ([launch] empties
     * them), its sign-ins known to this server: their pending writes are flushed,
     * PelneNexApplication builds the graph anew (unless [newGraph] is false: then only MainActivity
     * is new) and MainActivity is launched.
     */
    fun relaunch(earlier: TestApp, newGraph: Boolean = true): TestApp {
        server.tokens += earlier.server.tokens
        server.use()
        val application = RuntimeEnvironment.getApplication()
        if (newGraph) {
            runBlocking { DataStoreProvider.getPreferencesDataStore(application).updateData { it } }
            application.onCreate()
        }
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor { AppContainer.components.value != null }
        waitFor { graph.auth.token.value != null || graph.auth.apiReachable.value }
        return this
    }

    override fun close() {
        if (::controller.isInitialized) runCatching { controller.pause().stop().destroy(); ComposeHost.sceneOf(activity)?.close() }
        server.close()
    }

    private companion object {
        /** Each test's app starts with empty preferences (the DataStore is one per process). */
        fun freshPreferences() {
            DataStoreProvider::class.java.getDeclaredField("dataStore").apply { isAccessible = true }.set(DataStoreProvider, null)
            // Made at once for this test's files: a late write of an earlier test's app finds no gap
            // in which to open its own file a second time.
            DataStoreProvider.getPreferencesDataStore(RuntimeEnvironment.getApplication())
        }
    }
}

/** Drives the scene the setContent stand-in hosts: find by test tag, click, type, screenshot. */
class SceneDriver(val scene: ImageComposeScene) {
    private var frameTime = 0L

    fun render() = scene.render(frameTime).also { frameTime += 16_000_000L }

    fun nodes(): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        fun walk(n: SemanticsNode) { out += n; n.children.forEach(::walk) }
        scene.semanticsOwners.forEach { walk(it.unmergedRootSemanticsNode) }
        return out
    }

    fun tags(): List<String> = nodes().mapNotNull { it.config.getOrNull(SemanticsProperties.TestTag) }

    fun find(tag: String): SemanticsNode? = nodes().firstOrNull { it.config.getOrNull(SemanticsProperties.TestTag) == tag }

    fun node(tag: String): SemanticsNode = find(tag) ?: error("no node tagged $tag; tags=${tags()}")

    /** The node's own text, its editable text, or its children's text joined. */
    fun text(tag: String): String {
        val n = node(tag)
        return n.config.getOrNull(SemanticsProperties.EditableText)?.text
            ?: n.config.getOrNull(SemanticsProperties.Text)?.joinToString("") { it.text }
            ?: nodes().filter { it.parent?.id == n.id }
                .mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") { t -> t.text } }
                .joinToString("")
    }

    /** The node showing exactly [text] (buttons and labels without a test tag). */
    fun findText(text: String): SemanticsNode? =
        nodes().firstOrNull { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }

    fun clickText(text: String) = click(findText(text) ?: error("no node shows $text"))

    fun click(tag: String) = click(node(tag))

    fun click(node: SemanticsNode) {
        val c = node.boundsInRoot.center
        scene.sendPointerEvent(PointerEventType.Move, c)
        scene.sendPointerEvent(PointerEventType.Press, c)
        scene.sendPointerEvent(PointerEventType.Release, c)
        render().close()
    }

    /** Types into the focused field, one AWT KEY_TYPED event per character. */
    @OptIn(InternalComposeUiApi::class)
    fun type(text: String) {
        val src = java.awt.Canvas()
        for (ch in text) {
            val awt = java.awt.event.KeyEvent(src, java.awt.event.KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
                java.awt.event.KeyEvent.VK_UNDEFINED, ch)
            scene.sendKeyEvent(KeyEvent(Key.Unknown, KeyEventType.Unknown, ch.code, nativeEvent = awt))
        }
        render().close()
    }

    fun png(file: File) {
        val image = render()
        file.parentFile?.mkdirs()
        file.writeBytes(image.encodeToData(EncodedImageFormat.PNG)!!.bytes)
    }
}
