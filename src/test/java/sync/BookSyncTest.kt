/*
 * Drives the running app under Robolectric against the in-process server replacement to check book
 * sync: saving, pulling a newer copy when a book opens, listing and settling conflicts, loading
 * the library at start, and encrypting books. Books live on the server in `server.books`, keyed by
 * account and then by book id, each one a JsonObject of string primitives that includes "version".
 * The helpers fall into three groups: server-side reads and edits (serverField, changeOnServer),
 * scene queries (texts, described, within), and UI steps (write, save, menu, open, close,
 * convert). Every UI test begins with start or startEncrypted, and edits on the server assume the
 * book has already been saved once. The last test calls conflictsOf and resolveConflicts directly,
 * with no UI.
 */
package sync

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.sync.BookSnapshot
import app.sync.ConflictContext
import app.sync.conflictsOf
import app.sync.openBook
import app.sync.resolveConflicts
import app.vault.VaultState
import core.model.ChapterSlot
import core.model.ConflictChoice
import fyi.ashleylewis.pelnenex.SceneDriver
import fyi.ashleylewis.pelnenex.TestApp
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import replacement.AppServer
import replacement.books

/** Books synced with the server replacement: save, pull on open, the library at start, encryption. */
@RunWith(RobolectricTestRunner::class)
class BookSyncTest {
    /**
     * Key of the account's map in `server.books`. Every server read and edit below goes through
     * it, so a test that builds its own AppServer must store its books under this key.
     */
    private val account = "writer@example.com"

    /**
     * Returns the string content of one stored field. The safe calls give null when the account,
     * the book or the key is missing, and contentOrNull also gives null for a JSON null. For
     * example, after the first save of a book, ("default", "version") reads "1".
     */
    private fun TestApp.serverField(id: String, key: String) = server.books[account]?.get(id)?.get(key)?.jsonPrimitive?.contentOrNull

    /** Another device saves [id] with [fields] changed: the server's next version. */
    private fun TestApp.changeOnServer(id: String, vararg fields: Pair<String, String>) = synchronized(server) {
        // getValue throws when the account or the book is not stored yet, so the book must have
        // been saved at least once before this is called.
        val old = server.books.getValue(account).getValue(id)
        // Adds the version, raised by one, to the given fields, all as strings. For example,
        // stored version "1" with "text" to "Server text" gives text "Server text" and version
        // "2". The `!!` fails when the stored book has no version.
        val next = fields.toMap() + ("version" to (serverField(id, "version")!!.toInt() + 1).toString())
        // Map plus lets the new entries replace the old ones, so fields that were not named, such
        // as the title, carry over unchanged.
        server.books.getValue(account)[id] = JsonObject(old + next.mapValues { JsonPrimitive(it.value) })
    }

    /**
     * Joins each node's Text parts into one string; nodes without a Text property are dropped.
     */
    private fun SceneDriver.texts() = nodes().mapNotNull { n -> n.config.getOrNull(SemanticsProperties.Text)?.joinToString("") { it.text } }
    /**
     * Matches only a content description that is exactly this one string. first throws when no
     * node matches.
     */
    private fun SceneDriver.described(text: String) = nodes().first { it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf(text) }

    /** The button [text] inside the node tagged [tag]. */
    private fun SceneDriver.within(tag: String, text: String): SemanticsNode = nodes().first { n ->
        n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true &&
            generateSequence(n) { it.parent }.any { it.config.getOrNull(SemanticsProperties.TestTag) == tag }
    }

    /** Launches signed in and sets the vault up with a passphrase ([TestApp.start] skips it). */
    private fun TestApp.startEncrypted(): SceneDriver {
        // Uses launch rather than start so that the vault set-up offer appears.
        val s = launch().waitForTag("vault-overlay")
        // Each click focuses a field before typing, so the passphrase goes into both the
        // passphrase field and the confirm field.
        s.click("vault-passphrase"); s.type(PASS); s.click("vault-confirm"); s.type(PASS)
        s.clickText("SET UP ENCRYPTION")
        // Set-up derives keys before it shows the codes, hence the 60 s limit.
        waitForTag("vault-codes", 60_000)
        // idle lets the codes screen give way before the fingerprint offer is clicked.
        s.clickText("I'VE SAVED THESE"); idle()
        s.clickText("NO THANKS")
        // The overlay must be gone before the editor fields are clicked.
        waitFor { s.find("vault-overlay") == null }
        return s
    }

    /** Types [text] at the end of the field [tag] (a pause first, so the click is no double-click selecting a word). */
    private fun TestApp.write(tag: String, text: String) {
        Thread.sleep(350)
        // Repeats the click until the field reports Focused, so the typed text reaches this field.
        clickUntil(tag) { scene.node(tag).config.getOrNull(SemanticsProperties.Focused) == true }
        // idle lets the typed text reach the editor state before the caller saves it or reads it.
        scene.type(text); idle()
    }

    /** SAVE, then waits for the status to show saved. */
    private fun TestApp.save() {
        // Waiting for UNSAVED first makes sure the edit has registered. Otherwise the SAVED wait
        // below could pass on the status left from an earlier save.
        waitFor { scene.text("save-button") == "UNSAVED" }
        // Clicks again until the status leaves UNSAVED, so a click that was lost does not stall
        // the wait.
        clickUntil("save-button") { scene.text("save-button") != "UNSAVED" }
        // Tests read the server right after this, so SAVED is treated as meaning the server has
        // the new copy.
        waitFor { scene.text("save-button") == "SAVED" }
    }

    /**
     * Opens the header menu until the entry appears, picks it, then waits for the entry to vanish,
     * which marks the menu as closed before the next click.
     */
    private fun TestApp.menu(tag: String) { clickUntil("header-menu") { scene.find(tag) != null }; scene.click(tag); waitFor { scene.find(tag) == null } }
    /**
     * Rows are tagged "book-" plus the book id; idle lets the open begin, including its fetch from
     * the server.
     */
    private fun TestApp.open(bookId: String) { menu("menu-books"); waitForTag("book-$bookId").click("book-$bookId"); idle() }
    /**
     * Clicks the Close mark again until the panel with this tag is gone.
     */
    private fun TestApp.close(tag: String) = clickUntil({ scene.described("Close") }) { scene.find(tag) == null }

    /** Converts the open book from the library; the server is held meanwhile, so the row's progress shows. */
    private fun TestApp.convert(glyph: String, confirm: String, done: String) {
        // The new-book tag shows that the library is up; the glyph is the row's toggle between
        // plain and encrypted.
        menu("menu-books"); waitForTag("new-book").clickText(glyph)
        waitFor { scene.findText(confirm) != null }
        // While this block holds the server's lock, the conversion's requests wait, which keeps
        // the progress row on screen long enough to be checked.
        synchronized(server) {
            scene.clickText(confirm); idle()
            assertNotNull(scene.findText(" \u2026"))
        }
        // Once the lock is released, the conversion finishes and its row text ends with the done
        // message.
        waitFor { scene.texts().any { it.endsWith(done) } }
        close("new-book")
    }

    /**
     * The first save of the default book creates it on the server at version 1.
     */
    @Test
    fun savingAPlainBookSendsItAndShowsSaved() {
        TestApp().use { app ->
            app.start()
            app.write("editor-body", "Once upon a time")
            app.save()
            assertEquals("Once upon a time", app.serverField("default", "text"))
            // The local sync state keeps the server version of the last save; later saves and
            // opens are compared against it.
            assertEquals(1, app.graph.editor.bookRepository.loadSyncState("default").version)
        }
    }

    /**
     * Covers the three outcomes of opening a book: the server copy is newer, the versions are
     * equal, or both sides changed.
     */
    @Test
    fun openingABookTakesANewerCopyKeepsAnEqualOneAndListsConflicts() {
        TestApp().use { app ->
            val scene = app.start().scene
            app.write("editor-body", "Local text")
            app.save()
            // A second book is created so that "default" can be left and opened again.
            app.menu("menu-books"); app.waitForTag("new-book").click("new-book"); app.idle()
            val other = app.graph.editor.state.value.currentBookId
            // Newer there: taken.
            app.changeOnServer("default", "text" to "Server text")
            app.open("default")
            app.waitFor { app.graph.editor.getLiveText() == "Server text" }
            // Taking the server copy also moves the local sync version to 2.
            assertEquals(2, app.graph.editor.bookRepository.loadSyncState("default").version)
            // The same version: fetched, nothing else.
            val fetches = { app.server.log.count { it == "GET /api/novel" } }
            var before = fetches()
            app.open(other)
            // Waiting for the other book's fetch shows that its open has finished before the log
            // position is marked.
            app.waitFor { fetches() > before }
            // Marks the log so that only the requests of the next open are checked.
            before = app.server.log.size
            app.open("default")
            app.waitFor { app.server.log.drop(before).contains("GET /api/novel") }
            app.idle()
            // With equal versions the open makes exactly one book request, the GET, and sends
            // nothing back.
            assertEquals(listOf("GET /api/novel"), app.server.log.drop(before).filter { "/api/novel" in it })
            assertEquals("Server text", app.graph.editor.getLiveText())
            assertEquals("SAVED", scene.text("save-button"))
            // Changed on both sides: the user keeps this title and takes the server's text.
            app.write("editor-body", " and more")
            // Appends to the default title, giving "Untitled Novel Mine"; both edits stay unsaved.
            app.write("editor-title", " Mine")
            app.open(other)
            // The server moves to version 3 with different text, while the local copy is based on
            // version 2 and has its own edits.
            app.changeOnServer("default", "text" to "Server text, edited there")
            app.open("default")
            app.waitForTag("resolve-conflicts")
            // The title is listed as a conflict too, because it was changed locally.
            assertNotNull(scene.find("conflict-title"))
            // Picks SERVER only within the text item; the title keeps its default pick, which the
            // assertions show to be the local title.
            scene.click(scene.within("conflict-text", "SERVER")); app.idle()
            scene.click("resolve-conflicts")
            // Resolving saves at the server's version 3 plus one, giving 4.
            app.waitFor { app.serverField("default", "version") == "4" && scene.text("save-button") == "SAVED" }
            assertEquals("Server text, edited there", app.serverField("default", "text"))
            assertEquals("Untitled Novel Mine", app.serverField("default", "title"))
            assertEquals("Server text, edited there", app.graph.editor.getLiveText())
        }
    }

    /**
     * Starts against a server that already holds two books, so the library must come from the
     * server.
     */
    @Test
    fun atStartTheLibraryComesFromTheServerAndADeleteReachesIt() {
        val server = AppServer()
        // Builds a stored book with every field as a string primitive, starting at version "1".
        fun book(title: String, text: String) = JsonObject(mapOf("title" to title, "text" to text, "version" to "1", "updatedAt" to "2025-01-01T00:00:00Z").mapValues { JsonPrimitive(it.value) })
        server.books[account] = mutableMapOf("b1" to book("First", "one two"), "b2" to book("Second", "three"))
        TestApp(server).use { app ->
            val scene = app.start().scene
            app.waitFor { app.graph.editor.state.value.books.size == 2 }
            // Word counts come from the text: "one two" gives 2 and "three" gives 1.
            assertEquals(listOf("First" to 2, "Second" to 1), app.graph.editor.state.value.books.map { it.title to it.wordCount })
            app.menu("menu-books")
            // The delete control is found by its content description, which names the book's
            // title.
            app.waitForTag("book-b1").click(scene.described("Delete First"))
            app.waitFor { scene.findText("DELETE") != null }
            scene.clickText("DELETE")
            // The condition is true only once the account map exists and lacks b1, because a null
            // result does not equal false.
            app.waitFor { server.books[account]?.containsKey("b1") == false }
            assertEquals(listOf("b2"), app.graph.editor.state.value.books.map { it.id })
        }
    }

    /**
     * Checks that an encrypted book is saved sealed, and that a save while the vault is locked
     * asks for the unlock.
     */
    @Test
    fun anEncryptedBookIsSavedSealedAndWhileLockedAsksForTheUnlock() {
        TestApp().use { app ->
            val scene = app.startEncrypted()
            app.write("editor-body", "Hidden words")
            // The plain save puts the book at version 1; the conversion and the next save bring it
            // to 3.
            app.save()
            app.convert("\ud83d\udd13", "ENCRYPT", "is encrypted now.")
            app.write("editor-body", " more")
            app.save()
            assertEquals("true", app.serverField("default", "encrypted"))
            // A sealed book carries no plain text field on the server.
            assertNull(app.serverField("default", "text"))
            // Opens the stored ciphertext with its IV using the vault's keys, to show that the
            // saved body holds the latest words.
            val sealed = app.graph.vault.openBook(app.serverField("default", "bodyCiphertext")!!, app.serverField("default", "bodyIv")!!)
            assertEquals("Hidden words more", sealed.book.text)
            app.graph.vault.lock()
            // NOT NOW dismisses the overlay but leaves the vault locked.
            app.waitForTag("vault-overlay"); scene.clickText("NOT NOW"); app.waitFor { scene.find("vault-overlay") == null }
            app.write("editor-body", " locked")
            // Clicks SAVE until the unlock overlay comes back. The save does not go through: the
            // status stays UNSAVED and the server stays at 3.
            app.clickUntil("save-button") { scene.find("vault-overlay") != null }
            assertEquals("UNSAVED", scene.text("save-button"))
            assertEquals("3", app.serverField("default", "version"))
        }
    }

    /**
     * Checks that the title is masked while the vault is locked and comes back once it is unlocked
     * and after decrypting.
     */
    @Test
    fun encryptingAndDecryptingABookMasksItsTitleWhileLocked() {
        TestApp().use { app ->
            val scene = app.startEncrypted()
            app.write("editor-title", " Secret")
            app.write("editor-body", "Hidden words")
            app.save()
            app.convert("\ud83d\udd13", "ENCRYPT", "is encrypted now.")
            assertEquals("true", app.serverField("default", "encrypted"))
            assertTrue(app.graph.editor.state.value.books.single().encrypted)
            app.graph.vault.lock()
            // While locked, the library lists the encrypted book under a placeholder title instead
            // of its own.
            app.waitFor { app.graph.editor.state.value.books.single().title == "\ud83d\udd12 Encrypted" }
            app.write("vault-passphrase", PASS); scene.clickText("UNLOCK VAULT")
            // Unlocking derives keys, hence the 30 s limit; the overlay must also be gone before
            // the next clicks.
            app.waitFor(30_000) { app.graph.vault.vaultStateFlow.value == VaultState.Unlocked && scene.find("vault-overlay") == null }
            app.waitFor { app.graph.editor.state.value.books.single().title == "Untitled Novel Secret" }
            // The other glyph turns the book back into plain text.
            app.convert("\ud83d\udd12", "DECRYPT", "is plain text again.")
            assertEquals("Hidden words", app.serverField("default", "text"))
            assertEquals("Untitled Novel Secret", app.serverField("default", "title"))
            assertFalse(app.graph.editor.state.value.books.single().encrypted)
        }
    }

    /** A save based on an older version: the same content is saved at the next one, other content is a conflict. */
    @Test
    fun aSaveOnAnOlderVersionIsRetriedOrListsTheConflict() {
        TestApp().use { app ->
            val scene = app.start().scene
            // Saves "A" at version 1.
            app.write("editor-body", "A")
            app.save()
            app.write("editor-body", " B")
            // The server moves to version 2 with the same text the local copy now holds.
            app.changeOnServer("default", "text" to "A B")
            // This save is based on version 1; because the content matches, it is retried and
            // lands at version 3 with no conflict.
            app.save()
            assertEquals("3", app.serverField("default", "version"))
            app.write("editor-body", " C")
            // The content now differs ("A B C" locally, "A B X" on the server), so this save
            // produces a conflict.
            app.changeOnServer("default", "text" to "A B X")
            app.clickUntil("save-button") { scene.find("resolve-conflicts") != null }
            scene.click(scene.within("conflict-text", "MERGE")); app.idle()
            scene.click("resolve-conflicts")
            app.waitFor { app.serverField("default", "version") == "5" && scene.text("save-button") == "SAVED" }
            // MERGE joins the local text, a blank line, and the server text.
            assertEquals("A B C\n\nA B X", app.serverField("default", "text"))
        }
    }

    /** Items are the differing fields and chapters (one side may lack a chapter); each is settled as picked. */
    @Test
    fun conflictsAreListedPerItemAndSettledAsPicked() {
        // Passes the id twice and fixes the remaining arguments, so the chapters differ only by id
        // and text.
        fun chapter(id: String, text: String) = ChapterSlot(id, id, text, 1, 0L)
        val local = BookSnapshot("same", "Mine", "", "", null, listOf(chapter("c1", "one"), chapter("c2", "two")))
        val server = BookSnapshot("same", "Theirs", "", "", null, listOf(chapter("c1", "uno"), chapter("c3", "three")))
        val conflicts = conflictsOf(local, server)
        // Differing fields are listed first, then chapters: c1 exists on both sides and differs,
        // c2 exists only locally, c3 only on the server. The equal first field is not listed.
        assertEquals(listOf("title", "chapter:c1", "chapter:c2", "chapter:c3"), conflicts.map { it.key })
        // A chapter the server lacks is marked cloudMissing; a chapter the local side lacks is
        // marked localMissing.
        assertTrue(conflicts[2].cloudMissing && conflicts[3].localMissing)
        val picks = mapOf("title" to ConflictChoice.Remote, "chapter:c1" to ConflictChoice.Conflict, "chapter:c2" to ConflictChoice.Remote, "chapter:c3" to ConflictChoice.Remote)
        // Any key without a pick falls back to Local.
        val merged = resolveConflicts(ConflictContext("b", 2, local, server, conflicts)) { picks[it] ?: ConflictChoice.Local }
        assertEquals("Theirs", merged.title)
        assertEquals("same", merged.text)
        // Conflict on c1 joins the local and server texts with a blank line. Remote on c2, which
        // the server lacks, drops it. Remote on c3 takes the server's chapter.
        assertEquals(listOf("c1" to "one\n\nuno", "c3" to "three"), merged.chapters.map { it.id to it.text })
    }

    private companion object {
        /**
         * Used for both set-up and unlock, so the two must agree.
         */
        const val PASS = "correct horse"
    }
}
