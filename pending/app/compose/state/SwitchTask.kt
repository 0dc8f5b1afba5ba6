/*
 * SwitchTask is one zero-argument function whose invoke picks a body by switchingField: cases 0 to
 * 16, with any other value taking the final branch. Each body casts its three captures to the
 * types it needs, so a capture of the wrong type throws ClassCastException. The bodies change book
 * editor state through compare-and-set retry loops, reset or read state holders, launch setup and
 * sign-in work in coroutine scopes, measure layouts, compute relocation rectangles, forward link
 * clicks, clean commands and resume pending scroll requests. Results are Unit, Boolean, Float, a
 * list, a provider or a rectangle, depending on the case.
 */
package app.compose.state

import app.ui.SettingsPage
import app.compose.changes.ChangeList
import app.compose.changes.MarkerSource
import app.compose.geometry.RectProvider
import app.compose.layout.RangeState
import app.compose.lazy.ItemScope
import app.compose.lazy.ListContent
import app.compose.lazy.ListItemProvider
import app.compose.lazy.ListState
import app.compose.node.Coordinates
import app.compose.scroll.Context
import app.compose.scroll.Group
import app.compose.scroll.Holder
import app.compose.scroll.Pending
import app.compose.trace.MarkerTrace
import app.compose.util.PreconditionErrors
import app.data.prefs.SyncPreferences
import app.editor.BookEditor
import app.editor.Bookmark
import app.editor.ChapterPatterns
import app.auth.AuthRepository
import app.net.Action
import app.net.Dispatcher
import app.net.Loader
import app.plugin.Options
import app.ranges.NearRange
import app.setup.SetupOption
import app.setup.SetupStep
import app.setup.SetupViewModel
import app.ui.compose.Layout
import app.ui.editor.DialogController
import app.ui.editor.TextSelection
import app.ui.editor.TextSnapshot
import app.ui.input.ModelHost
import app.ui.platform.Sink
import app.ui.relocation.Node
import app.convert.LinkHolder
import app.convert.TextSpan
import app.ui.text.isSet
import app.ui.unit.Constraints
import app.ui.unit.IntSizes
import com.google.android.gms.internal.play_billing.RangeKeyIndexMap
import core.model.BookSlot
import core.model.ChapterSlot
import core.model.BookSaveState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Shared body for several small callbacks; switchingField selects which one runs.
class SwitchTask(
    @JvmField val captured0: Any?,
    @JvmField val captured1: Any?,
    @JvmField val captured2: Any?,
    @JvmField val switchingField: Int,
) : () -> Any? {

    /**
     * Always selects case 0, capturing composer, changeList and reader; reference is not captured.
     */
    constructor(composer: Composer, changeList: ChangeList, reader: SlotReader, reference: ContentReference) :
        this(composer, changeList, reader, 0)

    override fun invoke(): Any? = when (switchingField) {
        // Swaps in the change list and reader for the nested block, restoring them afterwards.
        0 -> {
            val composer = captured0 as Composer
            val changeList = captured1 as ChangeList
            val reader = captured2 as SlotReader
            val writer = composer.changeListWriter
            val previousChangeList = writer.changeList
            try {
                writer.changeList = changeList
                val previousReader = composer.reader
                val previousCounts = composer.nodeCountOverrides
                val previousUpdates = composer.providerUpdates
                // The node count overrides and provider updates are cleared for the nested block,
                // and the finally blocks restore them, the reader and the change list in reverse
                // order.
                composer.nodeCountOverrides = null
                composer.providerUpdates = null
                try {
                    composer.reader = reader
                    val previousRootStart = writer.implicitRootStart
                    try {
                        writer.implicitRootStart = false
                        throw NullPointerException()
                    } finally {
                        writer.implicitRootStart = previousRootStart
                    }
                } finally {
                    composer.reader = previousReader
                    composer.nodeCountOverrides = previousCounts
                    composer.providerUpdates = previousUpdates
                }
            } finally {
                writer.changeList = previousChangeList
            }
        }
        1 -> {
            val line = captured0 as Anchor?
            val store = captured1 as SlotWriter
            val markerSource = captured2 as MarkerSource
            // With an anchor, the writer moves forward by the distance from its current group to
            // the anchor's index, so collection starts at that group.
            if (line != null) {
                store.advanceBy(store.anchorIndex(line) - store.currentGroup)
            }
            val text2 = MarkerTrace.collect(
                store, null, store.currentGroup, null,
            )
            // lineNumber is the index of the last collected entry, or null when nothing was
            // collected.
            val lineNumber: Int? = text2.lastOrNull()?.index
            var split = markerSource.markersFor(lineNumber)
            // The first marker moves to the end with its fields replaced through copy(null,
            // lineNumber): markers [a, b, c] with lineNumber 7 become [b, c, a'] where a' =
            // a.copy(null, 7), and the collected entries follow.
            if (lineNumber != null && split.isNotEmpty()) {
                val head = split.first()
                val t = split.drop(1)
                split = t + listOf(head.copy(null, lineNumber))
            }
            split + text2
        }
        2 -> {
            val listContentState = captured0 as ComputedState
            val lazyListState = captured1 as ListState
            val lazyItemScope = captured2 as ItemScope
            // The provider is built from the current list content, the scroll position's nearest
            // range and a key index map over both.
            val listContent = listContentState.getValue() as ListContent
            val rangeKeyIndexMap = RangeKeyIndexMap(
                (lazyListState.scrollPosition.nearestRange as RangeState).getValue() as NearRange, listContent,
            )
            ListItemProvider(lazyListState, listContent, lazyItemScope, rangeKeyIndexMap)
        }
        3 -> {
            val block = captured0 as BookEditor
            val textSnapshotState = captured1 as MutableStateHolder
            val sentenceSelectionState = captured2 as MutableStateHolder
            val buffer = (textSnapshotState.getValue() as TextSnapshot).text
            val sentenceSelection = sentenceSelectionState.getValue() as TextSelection?
            if (sentenceSelection != null) {
                val end = sentenceSelection.end
                if (end <= buffer.length) {
                    val raw = buffer.substring(
                        sentenceSelection.start, end,
                    )
                    val trimmed = raw.trim()
                    if (trimmed.isNotEmpty()) {
                        if (trimmed.isNotEmpty()) {
                            // Retries until the state it read is still current, so a concurrent
                            // change is never overwritten, and bumps revision by one each time.
                            do {
                                val state = block.uiState.value
                                val text = state.text
                                // A space is added only when the text is non-empty and does not
                                // already end in one: "Hello" plus "World" gives "Hello World",
                                // "Hello " gives the same, and "" gives "World".
                                val separator = if (text.isEmpty() || text.endsWith(" ")) "" else " "
                                val next = state.copy(
                                    text = "$text$separator$trimmed",
                                    revision = state.revision + 1L,
                                )
                            } while (!block.uiState.compareAndSet(state, next))
                            block.onTextChanged()
                            block.persistCurrentBook()
                        }
                        // The selection is cleared only after a non-blank sentence was appended; a
                        // blank selection stays set.
                        sentenceSelectionState.setValue(null)
                    }
                }
            }
            Unit
        }
        4 -> {
            val store = captured0 as BookEditor
            val passage = captured1 as String
            val passageDialog = captured2 as DialogController
            // A blank passage is not appended, but the dialog still closes.
            if (!passage.isBlank()) {
                do {
                    val state = store.uiState.value
                    val next = state.copy(
                        passages = BookEditor.appendPassage(
                            state.passages, passage,
                        ),
                        revision = state.revision + 1L,
                    )
                } while (!store.uiState.compareAndSet(
                        state, next,
                    ))
            }
            passageDialog.close()
            Unit
        }
        5 -> {
            val repository = captured0 as BookEditor
            val deletedBook = captured1 as BookSlot
            val receiver = captured2 as MutableStateHolder
            val deletedBookId = deletedBook.id
            val raw = repository.bookRepository
            // Any scheduled save for the deleted book is cancelled before the book is removed.
            repository.saveScheduler.cancel(deletedBookId)
            // If the deleted book is open, the first other stored book is opened, or the id
            // "default" when none remains.
            if (repository.stateHolder.value.currentBookId == deletedBookId) {
                val storedBooks = raw.loadBooks()
                val nextOpenBook = storedBooks.firstOrNull { item -> item.id != deletedBookId }
                if (nextOpenBook != null) {
                    repository.openBook(nextOpenBook.id)
                } else {
                    repository.openBook("default")
                }
            }
            // Deletes the book, then its sync preference key and its bookmark key; any failure
            // removing the bookmark is ignored.
            raw.deleteBook(deletedBookId)
            (raw.syncPreferences as SyncPreferences).remove("pelnenex_sync_$deletedBookId")
            try {
                repository.preferenceStore.remove("pelnenex_bookmark_$deletedBookId")
            } catch (_: Throwable) {
            }
            // The reloaded list is filtered again on the deleted id before being applied as the
            // remote snapshot, and the receiver holder is then cleared.
            val remainingBooks = raw.loadBooks()
            val filtered = remainingBooks.filter { it.id != deletedBookId }
            repository.applyRemoteSnapshot(filtered)
            receiver.setValue(null)
            Unit
        }
        6 -> {
            val chapterEditor = captured0 as BookEditor
            val removedChapter = captured1 as ChapterSlot
            val model = captured2 as MutableStateHolder
            val code = removedChapter.id
            val bookmarkHolder = chapterEditor.bookmarkRef
            val snapshot = chapterEditor.stateHolder
            val bookIdBeforeRemoval = snapshot.value.currentBookId
            var renumberedChapters: List<ChapterSlot>
            // Each pass removes the chapter from the list it read, so a change made meanwhile is
            // kept.
            do {
                val stateBeforeRemoval = snapshot.value
                val chaptersBeforeRemoval = stateBeforeRemoval.chapters
                val keptChapters = chaptersBeforeRemoval.filter { it.id != code }
                // Placeholder titles are renumbered after the removal.
                renumberedChapters = keptChapters.mapIndexed { index, chapter ->
                    if (ChapterPatterns.isPlaceholder(chapter.title)) chapter.copy(title = "Chapter ${index + 1}") else chapter
                }
                val stateAfterRemoval = stateBeforeRemoval.copy(chapters = renumberedChapters)
            } while (!snapshot.compareAndSet(
                    stateBeforeRemoval,
                    stateAfterRemoval,
                ))
            // Chapters are saved under the book id read before the removal loop, together with the
            // current metadata.
            chapterEditor.bookRepository.saveChapters(bookIdBeforeRemoval, renumberedChapters, snapshot.value.metadata)
            // When the removed chapter was active, the cloud marker and active chapter are cleared
            // and the snapshot is rebuilt.
            if (snapshot.value.activeChapterId == code) {
                chapterEditor.markBookInCloud("", null)
                chapterEditor.setActiveChapterId(
                    null,
                )
                chapterEditor.buildSnapshot()
            }
            // Save state is set to Unsaved through the same retry pattern before persisting.
            do {
                val stateBeforeUnsaved = snapshot.value
            } while (!snapshot.compareAndSet(
                    stateBeforeUnsaved,
                    stateBeforeUnsaved.copy(saveState = BookSaveState.Unsaved),
                ))
            chapterEditor.persistCurrentBook()
            val currentBookmark = bookmarkHolder.value
            // A bookmark pointing at the removed chapter is cleared and pending saves are flushed,
            // then the holder is reset.
            if (currentBookmark?.chapterId == code && bookmarkHolder.value != null) {
                chapterEditor.saveBookmark(null)
                chapterEditor.saveScheduler.flush()
            }
            model.setValue(null)
            Unit
        }
        7 -> {
            val bookmarkStateHolder = captured0 as ReadableStateHolder
            val visibleChapterId = captured1 as String?
            val textModelHost = captured2 as ModelHost
            // True only when a bookmark exists, its chapter equals visibleChapterId, the token is
            // set, and the token's upper 32 bits equal the bookmark offset; a token of (12L shl
            // 32) or 20 matches offset 12.
            val heldBookmark = bookmarkStateHolder.getValue() as Bookmark?
            !(heldBookmark == null || heldBookmark.chapterId != visibleChapterId || !isSet(textModelHost.client().token) ||
                (textModelHost.client().token shr 32).toInt() != heldBookmark.offset)
        }
        8 -> {
            val bookmarkHolderState = captured0 as ReadableStateHolder
            val expectedChapterId = captured1 as String?
            val region = captured2 as List<ChapterSlot>?
            val storedBookmark = bookmarkHolderState.getValue() as Bookmark?
            if (storedBookmark == null) {
                false
            } else {
                val chapterId = storedBookmark.chapterId
                // A bookmark without a chapter matches only when expectedChapterId is null; otherwise region
                // must be non-null (or !! throws) and contain the chapter id.
                if (chapterId == null) expectedChapterId == null else region!!.any { it.id == chapterId }
            }
        }
        9 -> {
            val setupScope = captured0 as CoroutineScope
            val plugin = captured1 as SetupViewModel
            val setupOption = captured2 as SetupOption
            // Selection runs in the launched coroutine; invoke returns Unit without waiting for
            // it.
            setupScope.launch {
                plugin.select(setupOption)
            }
            Unit
        }
        10 -> {
            val stepScope = captured0 as CoroutineScope
            val setupModel = captured1 as SetupViewModel
            val selectedSetupStep = captured2 as SetupStep
            // The step runs asynchronously in stepScope, and invoke returns immediately.
            stepScope.launch {
                setupModel.runStep(selectedSetupStep)
            }
            Unit
        }
        11 -> {
            val accountInputState = captured0 as MutableStateHolder
            val accountPendingState = captured1 as MutableStateHolder
            val accountRouteState = captured2 as MutableStateHolder
            // Input is reset to an empty string, pending state is cleared, and the route switches
            // to the account deletion page.
            accountInputState.setValue("")
            accountPendingState.setValue(null)
            accountRouteState.setValue(SettingsPage.DeleteAccount)
            Unit
        }
        // Fraction of the largest size seen so far that is currently hidden.
        12 -> {
            val button = captured0 as Layout
            val s = captured1 as Constraints
            val output = captured2 as IntArray
            val measuredSize = button.measure(
                s,
            )
            // output[0] keeps the largest size measured so far. With a largest size of 100,
            // measuring 80 gives 0.2 and measuring 100 gives 0. While every measurement is 0, the
            // result is 1.
            if (measuredSize > output[0]) {
                output[0] = measuredSize
            }
            val largestSize = output[0]
            if (largestSize != 0) (1f - measuredSize.toFloat() / largestSize).coerceIn(0f, 1f) else 1f
        }
        13 -> {
            val reauthScope = captured0 as CoroutineScope
            val reauthSignInState = captured1 as MutableStateHolder
            val reauthRepository = captured2 as AuthRepository
            // The sign-in state is cleared before reauthentication starts, and reauthenticate
            // receives the same holder.
            reauthSignInState.setValue(null)
            reauthScope.launch {
                reauthRepository.reauthenticate(reauthSignInState)
            }
            Unit
        }
        14 -> {
            val group = captured0 as Node
            val start = captured1 as Coordinates
            val end = captured2 as RectProvider
            val rect = Node.findRect(
                group, start, end,
            )
            if (rect != null) {
                val coordinatesOrNull = group.contentNode
                // A packed viewport size of zero means the node has not been placed yet, so an
                // illegal state error is raised.
                if (IntSizes.areEqual(coordinatesOrNull.viewportSize, 0L)) {
                    PreconditionErrors.illegalState("Expected BringIntoViewRequester to not be used before parents are placed.")
                }
                // The offset needed to bring rect into the viewport is computed from the viewport
                // size; the rect translated by its negation is returned, or null when no rect is
                // found.
                val relocationDelta = coordinatesOrNull.relocationOffset(
                    coordinatesOrNull.viewportSize, rect,
                )
                // Flipping both sign bits negates the packed offset.
                rect.translate(relocationDelta xor -0x7FFFFFFF80000000L)
            } else {
                null
            }
        }
        15 -> {
            val options = captured0 as Options
            val clickedSpan = captured1 as TextSpan
            val linkSink = captured2 as Sink
            val spanItem = clickedSpan.item as LinkHolder
            // Only Link items reach the sink, and an IllegalArgumentException from the sink is
            // swallowed.
            if (spanItem is LinkHolder.Link) {
                try {
                    linkSink.accept(spanItem.value)
                } catch (_: IllegalArgumentException) {
                }
            }
            Unit
        }
        16 -> {
            val provider = captured0 as Dispatcher
            val registry = captured1 as Loader
            val action = captured2 as Action
            // The non-null assertion throws when the dispatcher has no cleaner; otherwise every
            // listed command is cleaned against the action target's host.
            val commandCleaner = provider.cleaner!!
            val commands = registry.list()
            commandCleaner.clean(
                action.target.host, commands,
            )
        }
        // Resumes queued requests whose bounds are already visible, then recomputes the target.
        else -> {
            val scrollGroup = captured0 as Group
            val holder = captured1 as Holder
            val context = captured2 as Context
            val replacementGroups = scrollGroup.requests
            // Requests are taken from the end of the queue; each one whose bounds are visible, or
            // null, is removed and resumed with Unit.
            while (true) {
                val placeholder = replacementGroups.items
                var count = placeholder.size
                if (count == 0) {
                    break
                }
                if (count == 0) {
                    throw NoSuchElementException("MutableVector is empty.")
                }
                count--
                val movableContent = (placeholder.content[count] as Pending).bounds.invoke()
                // The first request whose bounds are outside the viewport stops the loop and
                // leaves that request and all earlier ones queued.
                if (if (movableContent == null) false else !scrollGroup.isVisible(scrollGroup.viewportSize, movableContent)) {
                    break
                }
                val remainingRequests = replacementGroups.items
                (remainingRequests.removeAt(remainingRequests.size - 1) as Pending).continuation.resumeWith(Result.success(Unit))
            }
            // Focus tracking stops once the focused bounds are visible in the viewport.
            if (scrollGroup.trackingFocus) {
                val focusedBoundsRect = scrollGroup.focusedBounds()
                if (focusedBoundsRect != null && scrollGroup.isVisible(scrollGroup.viewportSize, focusedBoundsRect)) {
                    scrollGroup.trackingFocus = false
                }
            }
            // The scroll target is recomputed after the queue changes and stored in holder.
            holder.target = Group.computeTarget(
                scrollGroup, context,
            )
            Unit
        }
    }
}
