package app.compose.state

import app.ui.AccountDestination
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
import core.model.SaveState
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
     * Always selects branch 0, capturing the composer, change list and reader in that order.
     */
    constructor(composer: Composer, changeList: ChangeList, reader: SlotReader, reference: ContentReference) :
        this(composer, changeList, reader, 0)

    override fun invoke(): Any? = when (switchingField) {
        // Swaps in the change list and reader for the nested block, restoring them afterwards.
        0 -> {
            val composer = captured0 as Composer
            val changeList = captured1 as ChangeList
            val reader = captured2 as SlotReader
            // The writer is fetched once, so every finally block below restores the fields of the
            // same writer and composer it changed, innermost first.
            val writer = composer.changeListWriter
            val previousChangeList = writer.changeList
            try {
                writer.changeList = changeList
                val previousReader = composer.reader
                // Node count overrides and provider updates start as null for the nested block;
                // the saved values are put back in the finally block even if the block throws.
                val previousCounts = composer.nodeCountOverrides
                val previousUpdates = composer.providerUpdates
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
            val line2 = captured2 as MarkerSource
            // With an anchor, the writer moves forward by the gap between the anchor's index and
            // the current group, so collection starts at the anchored group; with null it starts
            // where the writer already is.
            if (line != null) {
                store.advanceBy(store.anchorIndex(line) - store.currentGroup)
            }
            val text2 = MarkerTrace.collect(
                store, null, store.currentGroup, null,
            )
            // Index of the last collected trace entry, or null when nothing was collected.
            val lineNumber: Int? = text2.lastOrNull()?.index
            var split = line2.markersFor(lineNumber)
            if (lineNumber != null && split.isNotEmpty()) {
                val head = split.first()
                val t = split.drop(1)
                split = t + listOf(head.copy(null, lineNumber))
            }
            // Markers come before the collected trace entries in the result.
            split + text2
        }
        2 -> {
            val routeHolder = captured0 as ComputedState
            val waitGate = captured1 as ListState
            val appState = captured2 as ItemScope
            // Both values are cast on read; a holder with another type fails with
            // ClassCastException.
            val textRef = routeHolder.getValue() as ListContent
            val hostRetry = RangeKeyIndexMap(
                (waitGate.scrollPosition.nearestRange as RangeState).getValue() as NearRange, textRef,
            )
            ListItemProvider(waitGate, textRef, appState, hostRetry)
        }
        3 -> {
            val block = captured0 as BookEditor
            val lineState = captured1 as MutableStateHolder
            val sentenceRef = captured2 as MutableStateHolder
            val buffer = (lineState.getValue() as TextSnapshot).text
            val sentenceState2 = sentenceRef.getValue() as TextSelection?
            if (sentenceState2 != null) {
                val end = sentenceState2.end
                // An end past the buffer would make substring throw, so a selection that no longer
                // fits the text is ignored.
                if (end <= buffer.length) {
                    val raw = buffer.substring(
                        sentenceState2.start, end,
                    )
                    val trimmed = raw.trim()
                    if (trimmed.isNotEmpty()) {
                        if (trimmed.isNotEmpty()) {
                            // Retries until the compare-and-set wins, re-reading state each time
                            // so a concurrent update is not overwritten. Example: "Hello" plus
                            // "world" gives "Hello world", and "Hello " gives "Hello world" with
                            // no double space.
                            do {
                                val state = block.uiState.value
                                val text = state.text
                                val separator = if (text.isEmpty() || text.endsWith(" ")) "" else " "
                                val next = state.copy(
                                    text = "$text$separator$trimmed",
                                    revision = state.revision + 1L,
                                )
                            } while (!block.uiState.compareAndSet(state, next))
                            block.onTextChanged()
                            block.persistCurrentBook()
                        }
                        // The selection is cleared only after a non-blank append; a blank
                        // selection stays set.
                        sentenceRef.setValue(null)
                    }
                }
            }
            Unit
        }
        4 -> {
            val store = captured0 as BookEditor
            val passage = captured1 as String
            val stateTyped2 = captured2 as DialogController
            // Blank passages are not added, but the dialog closes either way.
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
            stateTyped2.close()
            Unit
        }
        5 -> {
            val repository = captured0 as BookEditor
            val snapshot2 = captured1 as BookSlot
            val receiver = captured2 as MutableStateHolder
            val serviceStatus = snapshot2.id
            val raw = repository.bookRepository
            // Pending saves for this id are cancelled before anything is removed.
            repository.saveScheduler.cancel(serviceStatus)
            // An open book is switched away from before it is deleted: to the first other book, or
            // to "default" when no other book exists.
            if (repository.stateHolder.value.currentBookId == serviceStatus) {
                val books3 = raw.loadBooks()
                val switch2 = books3.firstOrNull { item -> item.id != serviceStatus }
                if (switch2 != null) {
                    repository.openBook(switch2.id)
                } else {
                    repository.openBook("default")
                }
            }
            raw.deleteBook(serviceStatus)
            (raw.syncPreferences as SyncPreferences).remove("pelnenex_sync_$serviceStatus")
            // A failed bookmark removal is ignored so the remaining cleanup still runs.
            try {
                repository.preferenceStore.remove("pelnenex_bookmark_$serviceStatus")
            } catch (_: Throwable) {
            }
            val books4 = raw.loadBooks()
            // Filtered again in case the reload still lists the deleted id.
            val filtered = books4.filter { it.id != serviceStatus }
            repository.applyRemoteSnapshot(filtered)
            receiver.setValue(null)
            Unit
        }
        6 -> {
            val notifier2 = captured0 as BookEditor
            val snapshot3 = captured1 as ChapterSlot
            val model = captured2 as MutableStateHolder
            val code = snapshot3.id
            val operation2 = notifier2.bookmarkRef
            val snapshot = notifier2.stateHolder
            val activeBookId2 = snapshot.value.currentBookId
            var compact2: List<ChapterSlot>
            // Each pass removes the chapter from the list it read, so a change made meanwhile is
            // kept.
            do {
                val state2 = snapshot.value
                val raw2 = state2.chapters
                // Placeholder titles take their new position. Example: removing the second of "Chapter
                // 1", "Chapter 2", "Chapter 3" leaves "Chapter 1", "Chapter 2". Custom titles are
                // kept.
                val filtered2 = raw2.filter { it.id != code }
                // Placeholder titles are renumbered after the removal.
                compact2 = filtered2.mapIndexed { index, chapter ->
                    if (ChapterPatterns.isPlaceholder(chapter.title)) chapter.copy(title = "Chapter ${index + 1}") else chapter
                }
                val updated2 = state2.copy(chapters = compact2)
            } while (!snapshot.compareAndSet(
                    state2,
                    updated2,
                ))
            // Saved under the book id read before any change, even if the active book moved
            // meanwhile.
            notifier2.bookRepository.saveChapters(activeBookId2, compact2, snapshot.value.metadata)
            if (snapshot.value.activeChapterId == code) {
                notifier2.markBookRead("", null)
                notifier2.setActiveChapterId(
                    null,
                )
                notifier2.buildSnapshot()
            }
            // Marked unsaved after all other updates, just before persisting.
            do {
                val state3 = snapshot.value
            } while (!snapshot.compareAndSet(
                    state3,
                    state3.copy(saveState = SaveState.Unsaved),
                ))
            notifier2.persistCurrentBook()
            val bookmark3 = operation2.value
            // A bookmark is cleared only when it points at the removed chapter; the flush writes
            // that change at once.
            if (bookmark3?.chapterId == code && operation2.value != null) {
                notifier2.saveBookmark(null)
                notifier2.saveScheduler.flush()
            }
            model.setValue(null)
            Unit
        }
        7 -> {
            val stateHolder2 = captured0 as ReadableStateHolder
            val value2 = captured1 as String?
            val appStoreState = captured2 as ModelHost
            val stateValue = stateHolder2.getValue() as Bookmark?
            !(stateValue == null || stateValue.chapterId != value2 || !isSet(appStoreState.client().token) ||
                (appStoreState.client().token shr 32).toInt() != stateValue.offset)
        }
        8 -> {
            val operation3 = captured0 as ReadableStateHolder
            val label2 = captured1 as String?
            val region = captured2 as List<ChapterSlot>?
            val schema2 = operation3.getValue() as Bookmark?
            if (schema2 == null) {
                false
            } else {
                val chapterId = schema2.chapterId
                // A bookmark without a chapter matches only when label2 is null; otherwise region
                // must be non-null (or !! throws) and contain the chapter id.
                if (chapterId == null) label2 == null else region!!.any { it.id == chapterId }
            }
        }
        9 -> {
            val host2 = captured0 as CoroutineScope
            val plugin = captured1 as SetupViewModel
            val schedule = captured2 as SetupOption
            // Returns at once; the selection runs in the scope's coroutine.
            host2.launch {
                plugin.select(schedule)
            }
            Unit
        }
        10 -> {
            val host3 = captured0 as CoroutineScope
            val plugin2 = captured1 as SetupViewModel
            val schedule2 = captured2 as SetupStep
            host3.launch {
                plugin2.runStep(schedule2)
            }
            Unit
        }
        11 -> {
            val script2 = captured0 as MutableStateHolder
            val text3 = captured1 as MutableStateHolder
            val scriptRoute = captured2 as MutableStateHolder
            // Input and the pending value are reset before navigating.
            script2.setValue("")
            text3.setValue(null)
            scriptRoute.setValue(AccountDestination.DeleteAccount)
            Unit
        }
        // Fraction of the largest size seen so far that is currently hidden.
        12 -> {
            val button = captured0 as Layout
            val s = captured1 as Constraints
            val output = captured2 as IntArray
            val containerSize2 = button.measure(
                s,
            )
            // output[0] keeps the largest measurement. Example: largest 200, current 150 gives
            // 0.25. While it is 0, the result is 1.
            if (containerSize2 > output[0]) {
                output[0] = containerSize2
            }
            val warmingUp = output[0]
            if (warmingUp != 0) (1f - containerSize2.toFloat() / warmingUp).coerceIn(0f, 1f) else 1f
        }
        13 -> {
            val host4 = captured0 as CoroutineScope
            val signInState2 = captured1 as MutableStateHolder
            val authHandle = captured2 as AuthRepository
            // Cleared before launch so the earlier state is not seen while reauthenticating.
            signInState2.setValue(null)
            host4.launch {
                authHandle.reauthenticate(signInState2)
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
                // A zero viewport means the parents are not placed yet.
                if (IntSizes.areEqual(coordinatesOrNull.viewportSize, 0L)) {
                    PreconditionErrors.illegalState("Expected BringIntoViewRequester to not be used before parents are placed.")
                }
                val rel2 = coordinatesOrNull.relocationOffset(
                    coordinatesOrNull.viewportSize, rect,
                )
                // Flipping both sign bits negates the packed offset.
                rect.translate(rel2 xor -0x7FFFFFFF80000000L)
            } else {
                // No rect found gives null.
                null
            }
        }
        15 -> {
            val options = captured0 as Options
            val text4 = captured1 as TextSpan
            val route2 = captured2 as Sink
            val index2 = text4.item as LinkHolder
            if (index2 is LinkHolder.Link) {
                // Non-link items, and links the sink rejects with IllegalArgumentException, are
                // skipped without error.
                try {
                    route2.accept(index2.value)
                } catch (_: IllegalArgumentException) {
                }
            }
            Unit
        }
        16 -> {
            val provider = captured0 as Dispatcher
            val registry = captured1 as Loader
            val action = captured2 as Action
            // Throws NullPointerException when no cleaner is set.
            val selection2 = provider.cleaner!!
            val commands = registry.list()
            selection2.clean(
                action.target.host, commands,
            )
        }
        // Resumes queued requests whose bounds are already visible, then recomputes the target.
        else -> {
            val group2 = captured0 as Group
            val holder = captured1 as Holder
            val context = captured2 as Context
            val replacementGroups = group2.requests
            while (true) {
                val placeholder = replacementGroups.items
                // Works from the newest request down. It stops at the first one whose bounds exist
                // but are not visible. Requests with null bounds are resumed.
                var count = placeholder.size
                if (count == 0) {
                    break
                }
                if (count == 0) {
                    throw NoSuchElementException("MutableVector is empty.")
                }
                count--
                val movableContent = (placeholder.content[count] as Pending).bounds.invoke()
                if (if (movableContent == null) false else !group2.isVisible(group2.viewportSize, movableContent)) {
                    break
                }
                val placeholder2 = replacementGroups.items
                (placeholder2.removeAt(placeholder2.size - 1) as Pending).continuation.resumeWith(Result.success(Unit))
            }
            // Focus tracking ends once the focused bounds are fully visible.
            if (group2.trackingFocus) {
                val parentContainer2 = group2.focusedBounds()
                if (parentContainer2 != null && group2.isVisible(group2.viewportSize, parentContainer2)) {
                    group2.trackingFocus = false
                }
            }
            // The target is recomputed after the queue is trimmed.
            holder.target = Group.computeTarget(
                group2, context,
            )
            Unit
        }
    }
}
