package fyi.ashleylewis.pelnenex

import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.io.File
import org.jetbrains.skia.EncodedImageFormat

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

    fun click(tag: String) {
        val c = node(tag).boundsInRoot.center
        scene.sendPointerEvent(PointerEventType.Move, c)
        scene.sendPointerEvent(PointerEventType.Press, c)
        scene.sendPointerEvent(PointerEventType.Release, c)
        render()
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
        render()
    }

    fun png(file: File) {
        val image = render()
        file.parentFile?.mkdirs()
        file.writeBytes(image.encodeToData(EncodedImageFormat.PNG)!!.bytes)
    }
}
