/*
 * Turns a chapter panel button into a no-argument callback; any kind other than 1, not only 0,
 * adds a chapter.
 */
package app.editor

/** The chapter panel's buttons: [kind] 1 leaves the open chapter, 0 adds a chapter. */
class ChapterActions(private val editor: BookEditor, private val kind: Int) : () -> Unit {
    override fun invoke() = if (kind == 1) editor.exitChapter() else editor.addChapter()
}
