/*
 * Robolectric tests that drive the writing screen through the TestApp scene and check both what
 * the screen shows and the raw preference strings the editor writes. The private helpers (focus,
 * menu, clickDesc, tapAt, enter) send input and then idle, so menus and dialogs have closed before
 * the next step. Most tests work in one app, close it, then call restart, which relaunches on the
 * first app's preferences, so assertions after a restart see only what was persisted. The last
 * three tests call the editor's methods directly and skip the UI.
 */
package editor

import androidx.activity.compose.ComposeHost
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.editor.Bookmark
import fyi.ashleylewis.pelnenex.TestApp
import org.jetbrains.skia.Bitmap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import replacement.signInAs
import wordcount.wordCountOf

/** The writing screen, driven from MainActivity, and what it keeps over restarts. */
@RunWith(RobolectricTestRunner::class)
class EditorTest {
    /** Lets closing menus and dialogs end their animations (they take the clicks until then). */
    private fun TestApp.settle() = repeat(20) { idle() }

    /**
     * Retries up to five times: it clicks the tag between settles and returns as soon as the
     * node's Focused semantics property is true. Otherwise it sleeps 400 ms and tries again, and
     * after the fifth miss it fails the test with the tag in the message.
     */
    private fun TestApp.focus(tag: String) {
        repeat(5) {
            settle(); scene.click(tag); settle()
            if (scene.node(tag).config.getOrNull(SemanticsProperties.Focused) == true) return
            Thread.sleep(400)
        }
        error("$tag takes no focus")
    }

    /**
     * Opens the header menu, waits for the item tagged [tag] and clicks it, then settles so the
     * closing menu does not take the next click.
     */
    private fun TestApp.menu(tag: String) {
        settle(); scene.click("header-menu"); waitForTag(tag).click(tag); settle()
    }

    /**
     * Matches the content description as the exact one-element list, so icon buttons with no text
     * or tag, such as the delete icons, can be clicked. If no node matches, first throws and the
     * test fails.
     */
    private fun TestApp.clickDesc(desc: String) {
        scene.click(scene.nodes().first { it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf(desc) })
        settle()
    }

    private fun TestApp.tapAt(at: Offset) {
        settle()
        // A Move comes before Press and Release so the pointer is already at [at] (root
        // coordinates) when the press lands.
        for (type in listOf(PointerEventType.Move, PointerEventType.Press, PointerEventType.Release)) scene.scene.sendPointerEvent(type, at)
        settle()
    }

    /**
     * The opt-in covers the internal Compose UI API used to build key events from native AWT
     * events.
     */
    @OptIn(InternalComposeUiApi::class)
    private fun TestApp.enter() {
        // Sends a key-down and key-up pair, each wrapping an AWT VK_ENTER event that carries the
        // newline character, so the focused field receives a whole Enter keystroke.
        for ((awtType, type) in listOf(java.awt.event.KeyEvent.KEY_PRESSED to KeyEventType.KeyDown, java.awt.event.KeyEvent.KEY_RELEASED to KeyEventType.KeyUp)) {
            val awt = java.awt.event.KeyEvent(java.awt.Canvas(), awtType, System.currentTimeMillis(), 0, java.awt.event.KeyEvent.VK_ENTER, '\n')
            scene.scene.sendKeyEvent(KeyEvent(Key.Enter, type, nativeEvent = awt))
        }
        idle()
    }

    /** The same app started again on what [first] left in the preferences ([newGraph]: the graph too). */
    private fun restart(first: TestApp, newGraph: Boolean = true) = TestApp().relaunch(first, newGraph).also { it.waitForTag("editor-body") }

    /**
     * Returns the raw string the editor stored under [key], or null when the key is absent; tests
     * assert on its JSON text.
     */
    private fun TestApp.stored(key: String) = graph.editor.preferences.getString(key)

    /** Screen rows where the bookmark's margin marker is drawn. */
    private fun TestApp.markerRows(): Int = Bitmap.makeFromImage(scene.render()).let { b -> (0 until b.height).count { b.getColor(11, it) == 0xFFFF4141.toInt() } }

    @Test
    fun typingCountsWordsShowsTheSaveStatusAndIsKept() {
        // [first] is kept outside use so that restart can relaunch on its preferences after it has
        // closed.
        val first = TestApp()
        first.use { app ->
            app.start().focus("editor-body")
            app.scene.type("It was a dark night")
            // "It was a dark night" is five runs of non-space, which gives the "5 words" label.
            app.waitFor { app.scene.findText("5 words") != null }
            assertEquals("UNSAVED", app.scene.text("save-button"))
            // The title starts as "Untitled Novel", so typing " of Storms" at its end gives the
            // title checked after the second restart.
            app.focus("editor-title")
            app.scene.type(" of Storms")
            app.scene.click("save-button")
            app.waitFor { app.scene.text("save-button") == "SAVED" }
            assertTrue(app.stored("pelnenex_novel")!!.contains("It was a dark night"))
        }
        // The first restart keeps the graph (newGraph = false). The second builds a new graph, so
        // its body, title and count can come only from the stored preferences.
        val second = restart(first, newGraph = false)
        second.use { app -> assertEquals("It was a dark night", app.scene.text("editor-body")) }
        restart(second).use { app ->
            assertEquals("It was a dark night", app.scene.text("editor-body"))
            assertEquals("Untitled Novel of Storms", app.scene.text("editor-title"))
            assertNotNull(app.scene.findText("5 words"))
        }
    }

    @Test
    fun chaptersAreListedOpenedAddedLeftAndDeleted() {
        val first = TestApp()
        first.use { app ->
            val scene = app.start().scene
            app.focus("editor-body"); scene.type("Opening words")
            app.menu("menu-chapters")
            // Adding the first chapter moves the body typed so far ("Opening words") into Chapter
            // 1, as the assertions at 110, 112 and 115 show. The second ADD CHAPTER opens Chapter
            // 2, which receives "Second part".
            scene.clickText("+ ADD CHAPTER"); app.settle()
            scene.clickText("+ ADD CHAPTER"); app.settle()
            app.focus("editor-body"); scene.type("Second part")
            app.menu("menu-chapters")
            // The destructuring needs at least two chapters and takes the first two.
            val (one, two) = app.graph.editor.state.value.chapters
            // Each row shows the title run together with the count ("Chapter 1" + "2 words"),
            // followed by a trailing ✕ delete glyph that is stripped before comparing.
            assertEquals(listOf("Chapter 12 words", "Chapter 22 words"), listOf(scene.text("chapter-${one.id}"), scene.text("chapter-${two.id}")).map { it.removeSuffix("✕") })
            scene.click("chapter-${one.id}"); app.settle()
            assertEquals("Opening words", scene.text("editor-body"))
            app.menu("menu-chapters")
            scene.clickText("EXIT CHAPTER"); app.settle()
            // After EXIT CHAPTER the body shows the text outside chapters, which is empty because
            // the first chapter took it.
            assertEquals("", scene.text("editor-body"))
            // Text outside chapters stays stored while a chapter is open.
            app.focus("editor-body"); scene.type("Aside")
            app.menu("menu-chapters")
            scene.click("chapter-${two.id}"); app.settle()
            app.menu("menu-chapters")
            app.clickDesc("Delete Chapter 1")
            scene.clickText("DELETE"); app.settle()
        }
        restart(first).use { app ->
            val chapters = app.graph.editor.state.value.chapters
            // Only the chapter holding "Second part" survives the delete, and it is expected to
            // carry the title Chapter 1.
            assertEquals(listOf("Chapter 1" to "Second part"), chapters.map { it.title to it.text })
            assertTrue(app.stored("pelnenex_chapters_default")!!.contains("Second part"))
            // The novel is stored as JSON whose text field begins with "Aside", the text typed
            // outside chapters while no chapter was open.
            assertTrue(app.stored("pelnenex_novel")!!.startsWith("{\"text\":\"Aside\""))
        }
    }

    @Test
    fun theLibraryListsOpensMakesAndDeletesBooks() {
        val first = TestApp()
        // Holds the half-deleted book's id past the use block so that the restart can check its
        // key is gone.
        var c = ""
        first.use { app ->
            val scene = app.start().scene
            app.focus("editor-body"); scene.type("one two three")
            app.menu("menu-books")
            scene.click("new-book"); app.settle()
            val b = app.graph.editor.state.value.currentBookId
            app.focus("editor-body"); scene.type("four five")
            app.focus("editor-title"); scene.type(" B")
            app.menu("menu-books")
            // A library row shows the title followed by the word count: "Untitled Novel" + "3
            // words".
            assertTrue(scene.text("book-default").contains("Untitled Novel3 words"))
            assertTrue(scene.text("book-$b").contains("Untitled Novel B2 words"))
            scene.click("book-default"); app.settle()
            assertEquals("one two three", scene.text("editor-body"))
            app.menu("menu-books")
            app.clickDesc("Delete Untitled Novel B")
            scene.clickText("DELETE"); app.settle()
            assertEquals(listOf("default"), app.graph.editor.state.value.books.map { it.id })
            assertNull(app.stored("pelnenex_novel_$b"))
            // A delete the app did not finish: the book is marked, its keys are still there.
            val editor = app.graph.editor
            // Acts as an unfinished delete: it creates a book with a body, returns to "default",
            // and then saves the book list with only that book flagged pendingDelete.
            editor.newBook(); editor.onBodyChange("half deleted")
            c = editor.state.value.currentBookId
            editor.openBook("default")
            editor.saveBooks(editor.state.value.books.map { it.copy(pendingDelete = it.id == c) })
        }
        // At start the flagged book is dropped and its body key is removed, while "default" stays
        // open with its text.
        restart(first).use { app ->
            assertEquals(listOf("default"), app.graph.editor.state.value.books.map { it.id })
            assertNull(app.stored("pelnenex_novel_$c"))
            assertEquals("one two three", app.scene.text("editor-body"))
        }
    }

    @Test
    fun theBookmarkIsSetSeenJumpedToAndFollowsEdits() {
        val first = TestApp()
        // ComposeHost.keyboardHeight is static, so the finally block sets it back to 0 for later
        // tests even if an assertion fails.
        try {
            first.use { app ->
                val scene = app.start().scene
                app.focus("editor-body"); scene.type("Line 1 of the story."); app.enter(); scene.type("Line 2 of the story.")
                val body = scene.node("editor-body")
                // The GetTextLayoutResult action fills the list, and the first entry gives line
                // positions in the field's coordinates.
                val layout = mutableListOf<TextLayoutResult>().also { body.config[SemanticsActions.GetTextLayoutResult].action!!(it) }.first()
                app.tapAt(body.boundsInRoot.topLeft + Offset(2f, (layout.getLineTop(1) + layout.getLineBottom(1)) / 2))
                ComposeHost.keyboardHeight = 500
                app.waitForTag("bookmark"); app.settle()
                scene.click("bookmark"); app.settle()
                // Expects no chapter (null) and offset 21, the caret position when the bookmark
                // was set.
                assertEquals(Bookmark(null, 21), app.graph.editor.bookmarkView.value)
                // markerRows counts the pixel rows in column 11 that have the marker's colour, so
                // a count above zero means the marker is on screen.
                assertTrue(app.markerRows() > 0)
                app.tapAt(body.boundsInRoot.bottomCenter - Offset(0f, 10f))
                for (i in 3..40) { app.enter(); scene.type("Line $i of the story.") }
                app.settle()
                assertEquals(listOf("Go to bookmark, above"), scene.node("go-to-bookmark").config.getOrNull(SemanticsProperties.ContentDescription))
                assertEquals(0, app.markerRows())
                scene.click("go-to-bookmark"); app.settle()
                assertNull(scene.find("go-to-bookmark"))
                assertTrue(app.markerRows() > 0)
                scene.type("Once. ")
                assertTrue(scene.text("editor-body").startsWith("Line 1 of the story.\nOnce. Line 2"))
                // The six characters of "Once. " are inserted at the bookmark, which moves after
                // them: 21 + 6 = 27.
                assertEquals(Bookmark(null, 27), app.graph.editor.bookmarkView.value)
            }
        } finally {
            ComposeHost.keyboardHeight = 0
        }
        // The new graph reads offset 27 back from pelnenex_bookmark_default.
        restart(first).use { app ->
            assertEquals(Bookmark(null, 27), app.graph.editor.bookmarkView.value)
            assertNotNull(app.stored("pelnenex_bookmark_default"))
        }
    }

    @Test
    fun theSidePanelKeepsNotesPerBookAndTheDraftStripAcceptsAndDiscards() {
        val first = TestApp()
        first.use { app ->
            val scene = app.start().scene
            app.focus("editor-body"); scene.type("The sea.")
            scene.click("notes-button"); app.settle()
            app.focus("inspiration-field"); scene.type("A lighthouse keeper")
            app.clickDesc("Close")
            app.focus("draft-field"); scene.type("He slept.")
            scene.click("accept-draft"); app.settle()
            // An accepted draft is appended after a blank line: "The sea." + "\n\n" + "He slept.".
            assertEquals("The sea.\n\nHe slept.", scene.text("editor-body"))
            app.focus("draft-field"); scene.type("Gone.")
            scene.click("discard-draft"); app.settle()
            // Discarding empties the draft and leaves the body as it was; both values are compared
            // in one pair.
            assertEquals("" to "The sea.\n\nHe slept.", app.graph.editor.metadataView.value.draft to scene.text("editor-body"))
            app.menu("menu-books")
            scene.click("new-book"); app.settle()
            // A new book starts with an empty inspiration, so notes are kept per book.
            assertEquals("", app.graph.editor.metadataView.value.inspiration)
            app.menu("menu-books")
            // Switching back to "default" makes the restart open it and its note.
            scene.click("book-default"); app.settle()
        }
        restart(first).use { app ->
            assertEquals("A lighthouse keeper", app.graph.editor.metadataView.value.inspiration)
            // The "default" book's inspiration is stored under the bare key as a plain string.
            assertEquals("A lighthouse keeper", app.stored("pelnenex_inspiration"))
        }
    }

    /** An edit moves the bookmark of the open text by what changed before it; other chapters' bookmarks stay. */
    @Test
    fun theBookmarkFollowsEditsOfItsText() {
        TestApp().apply { server.signInAs = null }.use { app ->
            val editor = app.launch().graph.editor
            editor.onBodyChange("abcdef")
            // Offset 3 lies between "abc" and "def".
            editor.toggleBookmark(3)
            // "XX" is inserted before the bookmark, which moves it by 2, from 3 to 5.
            editor.onBodyChange("XXabcdef", 2)
            assertEquals(3 + 2, editor.bookmarkView.value!!.offset)
            // "YY" is appended after the bookmark, so it stays at 5.
            editor.onBodyChange("XXabcdefYY", 10)
            assertEquals(5, editor.bookmarkView.value!!.offset)
            // A deleted stretch around the bookmark leaves it where the stretch was.
            editor.onBodyChange("XXabYY", 4)
            assertEquals(4, editor.bookmarkView.value!!.offset)
            // A repeated letter: typing "a" after "aa" at the bookmark puts it after the new one.
            editor.onBodyChange("aa"); editor.saveBookmark(Bookmark(null, 2))
            // "aa" becomes "aaa" with the bookmark at 2; the expected 3 counts the added "a" as
            // inserted at or before the bookmark.
            editor.onBodyChange("aaa", 3)
            assertEquals(3, editor.bookmarkView.value!!.offset)
            // The first addChapter carries the text and its bookmark into the first chapter. The
            // edit made with the second chapter open leaves that bookmark at offset 3.
            editor.addChapter()
            editor.addChapter()
            editor.onBodyChange("another chapter's text")
            assertEquals(Bookmark(editor.state.value.chapters.first().id, 3), editor.bookmarkView.value)
        }
    }

    @Test
    fun wordsAreRunsOfNonSpace() {
        // Expected counts: the empty string and whitespace-only text give 0; "one  two\nthree"
        // gives 3; "It's a—b test." gives 3, because the em dash joins a and b; " x\ty " gives 2.
        assertEquals(listOf(0, 0, 3, 3, 2), listOf("", " \n\t ", "one  two\nthree", "It's a—b test.", " x\ty ").map { it.wordCountOf() })
    }

    /** "default" keeps the bare keys (chapters and bookmark are suffixed); an encrypted book writes none. */
    @Test
    fun eachBookHasItsOwnKeysAndEncryptedBooksStayOutOfTheStore() {
        TestApp().apply { server.signInAs = null }.use { app ->
            val editor = app.launch().graph.editor
            // Writes the open book's body, draft and inspiration, and sets a bookmark at offset 1.
            fun edit(text: String) {
                editor.onBodyChange(text); editor.updateDraft("$text draft"); editor.updateInspiration("$text idea"); editor.toggleBookmark(1)
            }
            edit("first")
            editor.newBook()
            val b = editor.state.value.currentBookId
            edit("second")
            editor.addChapter()
            // Builds the three key names for a book: bare for "default", suffixed with "_id" for
            // any other book.
            val keys = { id: String -> listOf("pelnenex_novel", "pelnenex_draft", "pelnenex_inspiration").map { if (id == "default") it else "${it}_$id" } }
            // Reads the value between the opening {"text":" and the next ", in each stored JSON
            // string.
            assertEquals(listOf("first", "first draft", "first idea"), keys("default").map { app.stored(it)!!.removePrefix("{\"text\":\"").substringBefore("\",") })
            // Book b's stored body is empty because addChapter moved "second" into the chapter,
            // whose key is checked next.
            assertEquals(listOf("", "second draft", "second idea"), keys(b).map { app.stored(it)!!.removePrefix("{\"text\":\"").substringBefore("\",") })
            assertTrue(app.stored("pelnenex_chapters_$b")!!.contains("second"))
            assertNotNull(app.stored("pelnenex_bookmark_default"))
            editor.saveBooks(editor.state.value.books.map { it.copy(encrypted = it.id == b) })
            // Snapshot of the encrypted book's keys, taken before editing it again.
            val before = keys(b).map { app.stored(it) } + app.stored("pelnenex_chapters_$b")
            edit("secret")
            editor.persistCurrentBook()
            // Persisting an encrypted book leaves every one of its keys unchanged, while the
            // in-memory draft still takes the edit.
            assertEquals(before, keys(b).map { app.stored(it) } + app.stored("pelnenex_chapters_$b"))
            assertEquals("secret draft", editor.metadataView.value.draft)
            assertTrue(app.stored("pelnenex_books")!!.contains("🔒 Encrypted"))
        }
    }
}
