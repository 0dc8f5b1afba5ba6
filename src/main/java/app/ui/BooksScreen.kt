/*
 * Draws the library dialog and the confirmations it raises. BooksScreen owns the per-screen state
 * holders and hands them to FolderRowContent, which builds the rows. A row callback such as
 * DocumentStateAction writes a book id into one of those holders. BooksScreen then shows the
 * matching ConfirmDialog below the list and runs the conversion or delete once it is confirmed.
 * DocumentScopeAction launches a row's folder task on the outer scope.
 */
package app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import app.editor.BookEditor
import app.theme.AppPalette
import app.vault.VaultBooks
import app.vault.VaultRepository
import core.model.BookSlot
import folder.BookSyncService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The library: every book with its word count; a tap opens one, NEW BOOK starts one, ✕ deletes
 * one and the lock turns one encrypted or back to plain ([novelStore]), each after a
 * confirmation. [books] (the folder syncs) go to the rows.
 */
@Composable
fun BooksScreen(store: BookEditor, vault: VaultRepository, novelStore: VaultBooks, books: ArrayList<*>) {
    val ui by store.state.collectAsState()
    // Outlives the panel: a folder import goes on after the new book is opened.
    val scope = rememberCoroutineScope()
    // Returning here while the panel is closed drops the holders remembered below, so each opening
    // starts with no pending confirmation or conversion status.
    if (!ui.showBooks) return
    // Updated on every composition, so callbacks made earlier still read the latest state.
    val current = remember { mutableStateOf(ui) }
    current.value = ui
    val lock = vault.vaultStateFlow.collectAsState()
    // The book being converted, and the one whose conversion failed.
    val other = remember { mutableStateOf<String?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    // The book waiting for its conversion to be confirmed, and how the last one went.
    val iterator = remember { mutableStateOf<String?>(null) }
    val loading = remember { mutableStateOf<Any?>(null) }
    val result = remember { mutableStateOf<Any?>(null) }
    // The book waiting for its delete to be confirmed.
    val pending = remember { mutableStateOf<String?>(null) }
    val request = remember { mutableStateOf<Any?>(null) }
    TitledDialog("BOOKS", store::closePanels) {
        // weight with fill false lets the list shrink to its rows without pushing the buttons
        // below out of the dialog.
        LazyColumn(Modifier.weight(1f, fill = false)) {
            // Rows are keyed by book id, so a row keeps its remembered state when books are added
            // or reordered.
            @Suppress("UNCHECKED_CAST", "CAST_NEVER_SUCCEEDS")
            items(
                ui.books.size,
                { ui.books[it].id },
                itemContent = FolderRowContent(ui.books, books, store, scope, current, other, error, lock, iterator, pending, request)
                    as @Composable LazyItemScope.(Int) -> Unit,
            )
        }
        (result.value as? String)?.let { Notice(it) }
        BorderedButton("+ NEW BOOK", store::newBook, Modifier.fillMaxWidth().testTag("new-book"))
        FolderActions(books, request, scope)
    }
    // The confirmation shows only while iterator's id is still in the list, so deleting that book
    // hides it. Encrypt or decrypt follows the book's current flag.
    ui.books.firstOrNull { it.id == iterator.value }?.let { book ->
        val encrypt = !book.encrypted
        ConfirmDialog(
            if (encrypt) "Encrypt \"${book.title}\" with your vault key?" else "Turn \"${book.title}\" back to plain text?",
            if (encrypt) "ENCRYPT" else "DECRYPT",
            {
                // iterator is cleared first, so this dialog closes as the conversion starts.
                iterator.value = null
                LoadRequestAction(book, scope, loading, error, other, result, encrypt, novelStore).invoke()
            },
            { iterator.value = null },
        )
    }
    // The prompt falls back to an empty title if the id is no longer in the list.
    pending.value?.let { id ->
        val title = ui.books.firstOrNull { it.id == id }?.title.orEmpty()
        ConfirmDialog(
            "Delete \"$title\" and everything in it?", "DELETE",
            { store.deleteBook(id); pending.value = null },
            { pending.value = null },
        )
    }
}

/**
 * One book of the library: its title and word count, a tap opens it ([onOpen]), ✕ asks to
 * delete it ([onPending]); while the vault is [unlocked] the lock asks to encrypt it or turn it
 * back to plain ([onIterator]), and shows "…" while that runs ([isOther]). The current book is
 * drawn in the accent colour, one whose conversion failed ([isError]) in the danger colour.
 */
@Suppress("UNUSED_PARAMETER")
fun Components.documentRow(
    document: BookSlot,
    isCurrent: Boolean,
    isOther: Boolean,
    isError: Boolean,
    unlocked: Boolean,
    providers: ArrayList<*>,
    onOpen: () -> Unit,
    onOther: () -> Unit,
    onIterator: () -> Unit,
    onPending: () -> Unit,
    onFirstLaunch: (Any?) -> Unit,
    onSecondLaunch: (Any?) -> Unit,
    onStoreState: (Any?) -> Unit,
    composer: Composer,
    changed: Int,
) = composer.compose {
    // Row order: the title taking the spare width, the word count, the lock or progress mark, the
    // folder tiles, then delete.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onOpen).padding(horizontal = 4.dp, vertical = 6.dp).testTag("book-${document.id}"),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The failure colour wins over the current-book colour, so a failed conversion of the open
        // book still shows in danger.
        Text(
            document.title, Modifier.weight(1f),
            color = if (isError) AppPalette.danger else if (isCurrent) AppPalette.accent else AppPalette.text,
            style = MaterialTheme.typography.bodyMedium,
        )
        Text("${document.wordCount} words", color = AppPalette.textMuted, style = MaterialTheme.typography.labelLarge)
        // While a conversion runs the mark replaces the lock tile, so no second conversion can be
        // asked for from this row; with the vault locked, neither shows.
        if (isOther) {
            Text(" …", color = AppPalette.textMuted, style = MaterialTheme.typography.labelLarge)
        } else if (unlocked) {
            ClickableTile(if (document.encrypted) "🔒" else "🔓", if (document.encrypted) "Decrypt ${document.title}" else "Encrypt ${document.title}", onIterator)
        }
        FolderTiles(document, providers, onFirstLaunch, onSecondLaunch, onStoreState)
        ClickableTile("✕", "Delete ${document.title}", onPending, AppPalette.danger)
    }
}

/** Puts [document]'s id into [state] (the row's confirmations and menus; [kind] tells which). */
class DocumentStateAction(
    private val document: BookSlot,
    private val state: MutableState<*>,
    @Suppress("unused") private val kind: Int,
) : () -> Unit {
    /**
     * The unchecked cast lets one class serve holders declared with different types; the id goes
     * in as a String whatever the holder's declared type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        (state as MutableState<Any?>).value = document.id
    }
}

/** Runs a folder task of [document] with the provider it gets: [kind] 0 unlinks, 1 syncs now. */
class DocumentScopeAction(
    private val scope: CoroutineScope,
    private val document: BookSlot,
    private val kind: Int,
) : (Any?) -> Unit {
    /**
     * Each call launches a new coroutine on scope, so repeated taps run repeated tasks. service
     * must be a BookSyncService, or the cast throws inside the coroutine.
     */
    override fun invoke(service: Any?) {
        scope.launch { KeyedCoroutine(kind, service as BookSyncService, document).run() }
    }
}
