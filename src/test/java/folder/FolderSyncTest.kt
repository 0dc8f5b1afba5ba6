/*
 * Robolectric tests of linking books to cloud folders (Google Drive, OneDrive) through the UI,
 * against a server whose drive contents and request log the tests read and change. The helpers
 * build on one another: start types and saves a body, link opens the library, taps the service's
 * link tile, answers the folder picker with pick and waits for the first pass, and save waits
 * until every folder sync has finished its pass. tap prefers a node's semantic click action to a
 * pointer press, and tapText finds the clickable around a label. Each test then compares the
 * editor's state with the server's files and log.
 */
package folder

import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import fyi.ashleylewis.pelnenex.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import replacement.driveFiles
import replacement.putDriveFile
import replacement.revokeDriveConsent

@RunWith(RobolectricTestRunner::class)
class FolderSyncTest {
    /**
     * The account under which every driveFiles and putDriveFile call reads or writes files.
     */
    private val account = "writer@example.com"

    /** Signed in, past the vault offer, [text] typed into the open book and saved. */
    private fun TestApp.start(text: String) {
        start()
        // The start's sync ends with the folder services' status.
        waitFor { synchronized(server.log) { server.log.count { it.endsWith("soft/status") } } > 0 }
        type("editor-body", text)
        // Saves only once the editor holds the typed text.
        waitFor { graph.editor.getLiveText() == text }
        save()
    }

    /** Closes the library, if open (the editor under it takes no typing). */
    private fun TestApp.closeLibrary() {
        // When no node is described as "Close" the library is taken as already shut, and only the
        // wait follows.
        described("Close")?.let { tap(it) }
        waitFor { scene.find("new-book") == null }
    }

    /** SAVE, then waits for the folder passes to end and [done] (by default: saved). */
    private fun TestApp.save(done: () -> Boolean = { scene.text("save-button") == "SAVED" }) {
        closeLibrary()
        scene.scene.sendPointerEvent(PointerEventType.Exit, androidx.compose.ui.geometry.Offset(0f, 0f)); idle()
        tap("save-button")
        // The save counts as finished only when [done] holds and no folder sync still has a book
        // in progress.
        waitFor { done() && graph.folderSyncs.all { it.syncingBook.value == null } }
    }

    /**
     * A tap: the click action (as a screen reader's) of the node or the first clickable in it (a
     * tagged box around a tile), else a pointer press on it.
     */
    private fun TestApp.tap(node: SemanticsNode) {
        // Walks the node, then its descendants depth-first, so the node's own click action wins
        // over its children's.
        fun SemanticsNode.all(): Sequence<SemanticsNode> = sequenceOf(this) + children.asSequence().flatMap { it.all() }
        node.all().firstNotNullOfOrNull { it.config.getOrNull(SemanticsActions.OnClick)?.action }?.invoke() ?: scene.click(node)
        idle()
    }

    private fun TestApp.tap(tag: String) = tap(scene.node(tag))

    private fun TestApp.described(text: String) = scene.nodes().firstOrNull { it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf(text) }

    private fun TestApp.tapText(text: String, within: String? = null) {
        // Looks for a text node whose label is exactly [text]. When [within] is given, the node or
        // one of its ancestors must carry that test tag.
        fun find() = scene.nodes().firstOrNull { n ->
            n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true &&
                (within == null || generateSequence(n) { it.parent }.any { it.config.getOrNull(SemanticsProperties.TestTag) == within })
        }
        waitFor { find() != null }
        // The button around the text (in a dialog, a pointer press would need the dialog's offset).
        tap(generateSequence(find()!!) { it.parent }.firstOrNull { SemanticsActions.OnClick in it.config } ?: find()!!)
    }

    /** Focuses the field tagged [tag], puts the caret after its text (as a tap there would) and types [text]. */
    private fun TestApp.type(tag: String, text: String) {
        // Thirty idles come first, whether or not a dialog was open.
        repeat(30) { idle() } // a closing dialog keeps the keys until it has faded
        // Retries until the RequestFocus action reports success and the node then reads as
        // Focused.
        waitFor { scene.find(tag)?.config?.get(SemanticsActions.RequestFocus)?.action?.invoke() == true && scene.node(tag).config[SemanticsProperties.Focused] }
        val before = scene.text(tag)
        // The collapsed selection (length, length) puts the caret at the end, and the false flag
        // makes the indices refer to the displayed text.
        scene.node(tag).config[SemanticsActions.SetSelection].action!!(before.length, before.length, false); idle()
        scene.type(text)
        // Waits until the field shows the old text followed by [text].
        waitFor { scene.text(tag) == before + text }
    }

    private fun TestApp.menu(tag: String, shows: String) {
        // Opens the menu only when the target is not already shown, so calling books() with the
        // library open does not go through the menu again.
        if (scene.find(shows) == null) { tap("header-menu"); waitForTag(tag); tap(tag) }
        // The target must be visible and the menu item gone, meaning the menu has closed.
        waitFor { scene.find(shows) != null && scene.find(tag) == null }
    }

    private fun TestApp.books() = menu("menu-books", "new-book")

    private val TestApp.book get() = graph.editor.state.value.currentBookId

    /**
     * Matches, for example, "googledrive" against the lowercased config name; first throws when no
     * service matches.
     */
    private fun TestApp.sync(service: String) = graph.folderSyncs.first { it.serviceConfig.name.lowercase() == service }

    /** Answers the folder picker: opens the subfolders [path] from the top and uses the last. */
    private fun TestApp.pick(vararg path: String) {
        waitForTag("folder-picker-use")
        // Each subfolder row is labelled "▸ " followed by its name, and opening it shows its own
        // subfolders.
        for (name in path) tapText("▸ $name")
        // With no path, the USE button names the service itself, taken from the open picker's
        // token provider, which selects the top folder.
        waitFor { scene.findText("USE \"${path.lastOrNull() ?: graph.folderPick.state.value?.api?.tokenProvider?.service?.displayName}\"") != null }
        tap("folder-picker-use")
    }

    /** Links the open book to [service] from its library row, in the folder [path]; waits for the first pass. */
    private fun TestApp.link(service: String, vararg path: String) {
        books()
        tap("folder-link-$service-$book")
        pick(*path)
        // A lastSyncAt above 0 for the open book, with nothing syncing, marks the end of the first
        // pass.
        waitFor { (sync(service).bookStore.state.value[book]?.lastSyncAt ?: 0L) > 0L && sync(service).syncingBook.value == null }
        closeLibrary()
    }

    /** Opens the chapter titled [title] from the chapter list and types [text] at its end. */
    private fun TestApp.editChapter(title: String, text: String) {
        // Derives the chapter row's tag from the id of the chapter with that title; first throws
        // if no chapter has it.
        val tag = "chapter-${graph.editor.state.value.chapters.first { it.title == title }.id}"
        menu("menu-chapters", tag)
        tap(tag)
        // The list has closed once the row's tag is gone.
        waitFor { scene.find(tag) == null }
        type("editor-body", text)
    }

    @Test
    fun linkingConnectsDriveThenOneDriveThroughTheBrowserAndTheBookBecomesFiles() {
        // The Drive file is named after the title with no extension, while OneDrive adds ".txt".
        // The log then shows exactly one auth request per service.
        TestApp().use { app ->
            app.start("Rain on the roof")
            app.link("googledrive")
            assertEquals(mapOf("Untitled Novel" to "Rain on the roof"), app.server.driveFiles(account, "google"))
            app.link("onedrive")
            assertEquals(mapOf("Untitled Novel.txt" to "Rain on the roof"), app.server.driveFiles(account, "microsoft"))
            // Each service was authorized once, in the browser, and its token opened the drive.
            assertEquals(listOf("GET /api/google/auth", "GET /api/microsoft/auth"), app.server.log.filter { it.endsWith("/auth") })
        }
    }

    @Test
    fun theFolderPickerOpensASubfolderMakesAFolderUsesItOrCancels() {
        TestApp().use { app ->
            app.server.putDriveFile(account, "google", "Novels", "Notes", "not this book's")
            app.start("Rain on the roof")
            app.books()
            app.tap("folder-link-googledrive-${app.book}")
            app.tapText("▸ Novels")
            app.waitFor { app.scene.findText("No folders here.") != null }
            app.tapText("+ NEW FOLDER")
            app.type("folder-name", "Mine")
            app.tapText("CREATE")
            app.waitFor { app.scene.find("folder-name") == null }
            app.pick("Mine")
            app.waitFor { app.sync("googledrive").bookStore.state.value[app.book]?.lastSyncAt ?: 0L > 0L }
            // The link records the chosen folder's name, and the book's file is written to
            // Novels/Mine.
            assertEquals("Mine", app.sync("googledrive").bookStore.state.value[app.book]?.folderName)
            assertEquals(mapOf("Untitled Novel" to "Rain on the roof"), app.server.driveFiles(account, "google", "Novels/Mine"))

            app.tap("folder-link-onedrive-${app.book}")
            app.waitForTag("folder-picker-use")
            app.tapText("CANCEL")
            // Cancelling clears the pick state and leaves OneDrive unlinked and empty.
            app.waitFor { app.graph.folderPick.state.value == null && app.scene.find("folder-picker-use") == null }
            assertNull(app.sync("onedrive").bookStore.state.value[app.book])
            assertEquals(emptyMap<String, String>(), app.server.driveFiles(account, "microsoft"))
        }
    }

    /** OneDrive: only a changed side is copied over; an edit renames nothing, a rename keeps ".txt". */
    @Test
    fun changesOnEitherSideReachTheOtherOnSaveNewFilesBecomeChaptersRenamesFollow() {
        TestApp().use { app ->
            app.start("Rain on the roof")
            app.link("onedrive")
            // Changes the book's own file and adds a new file on the server between saves.
            app.server.putDriveFile(account, "microsoft", "", "Untitled Novel.txt", "Rain on the sea")
            app.server.putDriveFile(account, "microsoft", "", "Epilogue.txt", "The end")
            app.save()
            app.waitFor { app.graph.editor.getLiveText() == "Rain on the sea" }
            // The new file becomes a chapter titled without its ".txt".
            assertEquals(listOf("Epilogue" to "The end"), app.graph.editor.state.value.chapters.map { it.title to it.text })

            app.type("editor-body", ". Wind.")
            app.save()
            assertEquals(mapOf("Untitled Novel.txt" to "Rain on the sea. Wind.", "Epilogue.txt" to "The end"), app.server.driveFiles(account, "microsoft"))
            // The edited text reaches the file, and no PATCH request is logged for this change.
            assertEquals(emptyList<String>(), app.server.log.filter { it.startsWith("PATCH") })

            // Appending " II" to the title renames the file to "Untitled Novel II.txt" when the
            // changes are saved.
            app.type("editor-title", " II")
            app.type("editor-body", " Snow.")
            app.save()
            assertEquals(
                mapOf("Untitled Novel II.txt" to "Rain on the sea. Wind. Snow.", "Epilogue.txt" to "The end"),
                app.server.driveFiles(account, "microsoft"),
            )
            assertEquals("Rain on the sea. Wind. Snow.", app.graph.editor.getLiveText())
        }
    }

    @Test
    fun aChangeInTheFolderReachesTheBookAtTheNextStart() {
        val first = TestApp()
        first.start("Rain on the roof")
        first.link("googledrive")
        // Takes the first app's activity through pause, stop and destroy, and then changes its
        // folder while the app is not running.
        first.controller.pause().stop().destroy()
        first.server.putDriveFile(account, "google", "", "Untitled Novel", "Rain on the sea")
        // The new app shares the first app's server, and relaunch starts it on the first app's
        // stored state.
        TestApp(first.server).use { app ->
            app.relaunch(first)
            app.waitFor { app.graph.editor.getLiveText() == "Rain on the sea" }
        }
    }

    /** Consent withdrawn at OneDrive: the empty token the server then gives is not kept, so the next try asks again. */
    @Test
    fun anEmptyTokenIsNotCachedTheNextSaveConnectsAgain() {
        TestApp().use { app ->
            app.start("Rain on the roof")
            app.link("onedrive")
            app.server.revokeDriveConsent(account, "microsoft")
            app.type("editor-body", " again")
            // With consent revoked, this save must end with the service's connect error.
            app.save { app.sync("onedrive").errorMessage.value == "Connect OneDrive first, then try again." }
            app.save()
            assertEquals(mapOf("Untitled Novel.txt" to "Rain on the roof again"), app.server.driveFiles(account, "microsoft"))
            // Two auth requests in total: the first at link time and the second on the later save,
            // since no empty token was kept.
            assertEquals(2, app.server.log.count { it == "GET /api/microsoft/auth" })
        }
    }

    /** An encrypted book never leaves the device: linking it says why and writes nothing there. */
    @Test
    fun anEncryptedBookIsNotCopiedToAFolder() {
        TestApp().use { app ->
            app.launch().waitForTag("vault-passphrase")
            // Fills both vault fields through SetText with the same passphrase, without typing.
            for (tag in listOf("vault-passphrase", "vault-confirm")) app.scene.node(tag).config[SemanticsActions.SetText].action!!(AnnotatedString("correct horse"))
            app.tapText("SET UP ENCRYPTION")
            // The codes screen gets a longer wait of 60_000.
            app.waitForTag("vault-codes", 60_000)
            app.tapText("I'VE SAVED THESE")
            app.tapText("NO THANKS")
            app.type("editor-body", "Rain on the roof")
            app.save()
            app.books()
            app.tap(app.described("Encrypt Untitled Novel")!!)
            app.tapText("ENCRYPT")
            app.waitFor { app.graph.editor.state.value.books.single().encrypted }
            app.tap("folder-link-googledrive-${app.book}")
            // With no path, the picker uses the service's top folder.
            app.pick()
            app.waitFor { app.sync("googledrive").errorMessage.value == "Encrypted books can't sync to Google Drive. Decrypt the book first." }
            assertEquals(emptyMap<String, String>(), app.server.driveFiles(account, "google"))
        }
    }

    /** Each chapter changed on both sides keeps the side chosen for it, this device's unless one is. */
    @Test
    fun bothSidesChangedShowTheConflictPanelAndApplyTheChosenSideOrAMerge() {
        TestApp().use { app ->
            for (name in listOf("One", "Two", "Three")) app.server.putDriveFile(account, "google", "Book", name, "$name.")
            app.start("Intro")
            app.link("googledrive", "Book")
            app.waitFor { app.graph.editor.state.value.chapters.size == 3 }
            for (name in listOf("One", "Two", "Three")) {
                app.editChapter(name, " Here")
                // Each chapter gets " Here" on this device and "\nThere" in the folder, so all
                // three changed on both sides.
                app.server.putDriveFile(account, "google", "Book", name, "$name.\nThere")
            }
            app.save { app.scene.find("folder-conflict") != null }
            val ids = app.graph.editor.state.value.chapters.associate { it.title to it.id }
            // Each choice's whole label shows inside the panel.
            val row = app.scene.node("conflict-${ids["One"]}").boundsInRoot
            for (label in listOf("THIS DEVICE", "GOOGLE DRIVE", "MERGE")) {
                val text = app.scene.nodes().first { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == label } == true && row.contains(n.boundsInRoot.topLeft) }
                val layout = mutableListOf<TextLayoutResult>().also { text.config[SemanticsActions.GetTextLayoutResult].action!!(it) }.single()
                // Fails with the label's name when the text needs more width than its layout has,
                // or when it ends past the conflict row's right edge.
                assertFalse(label, layout.multiParagraph.intrinsics.maxIntrinsicWidth > layout.size.width || text.boundsInRoot.right > row.right)
            }
            app.tapText("GOOGLE DRIVE", "conflict-${ids["One"]}")
            app.tapText("MERGE", "conflict-${ids["Two"]}")
            app.tapText("APPLY")
            // One takes the folder's side; Two merges this device's text, a blank line and the
            // folder's text; Three had no choice made and keeps this device's.
            val expected = mapOf("One" to "One.\nThere", "Two" to "Two. Here\n\nTwo.\nThere", "Three" to "Three. Here")
            // The editor takes the result once the folder has it.
            app.waitFor { app.scene.find("folder-conflict") == null && app.graph.editor.state.value.chapters.associate { it.title to it.text } == expected }
            assertEquals(expected + ("Untitled Novel" to "Intro"), app.server.driveFiles(account, "google", "Book"))
        }
    }

    @Test
    fun aFolderIsImportedAsANewBookInNaturalNameOrder() {
        TestApp().use { app ->
            for (part in listOf(10, 2, 1)) app.server.putDriveFile(account, "google", "Saga", "Part $part", "Text $part")
            app.start("Rain on the roof")
            app.books()
            app.tap("folder-import-googledrive")
            app.pick("Saga")
            app.waitFor { app.graph.editor.state.value.books.any { it.title == "Saga" } }
            val id = app.graph.editor.state.value.books.first { it.title == "Saga" }.id
            app.waitForTag("book-$id")
            app.tap("book-$id")
            val parts = listOf("Part 1" to "Text 1", "Part 2" to "Text 2", "Part 10" to "Text 10")
            app.waitFor { app.book == id && app.graph.editor.state.value.chapters.map { it.title to it.text } == parts }
            // The imported book is linked to the folder under its new id, and its pass ends with
            // no error message.
            assertEquals(id, app.sync("googledrive").bookStore.state.value[id]?.bookId)
            app.waitFor { app.sync("googledrive").syncingBook.value == null }
            assertNull(app.sync("googledrive").errorMessage.value)
        }
    }

    @Test
    fun anUnlinkedBookNoLongerSyncs() {
        TestApp().use { app ->
            app.start("Rain on the roof")
            app.link("googledrive")
            app.books()
            app.tap("folder-unlink-googledrive-${app.book}")
            // The unlink counts as done once the link tile is back and the server has logged the
            // link's DELETE.
            app.waitFor { app.scene.find("folder-link-googledrive-${app.book}") != null && "DELETE /api/novel/drive-link" in app.server.log }
            app.server.putDriveFile(account, "google", "", "Untitled Novel", "Rain on the sea")
            app.save()
            // The folder's change is not pulled into the unlinked book, which keeps its own text
            // and has no link entry.
            assertEquals("Rain on the roof", app.graph.editor.getLiveText())
            assertNull(app.sync("googledrive").bookStore.state.value[app.book])
        }
    }
}
