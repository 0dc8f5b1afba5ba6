package app.ui

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.text.TextLayoutResult
import app.editor.Bookmark
import app.navigation.VaultNavigator
import app.records.VaultRecord
import app.vault.VaultRepository
import core.model.ChapterSlot
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Tells which way the view has to scroll to reach the bookmark.
 * A bookmark in another slot is placed by slot order; one in the current slot
 * is placed by its cursor rectangle against the visible part of the text.
 */
fun scrollDirectionResolver(
  bookmarkState: State<Bookmark?>,
  currentId: String?,
  slots: List<ChapterSlot>,
  layoutState: State<(() -> TextLayoutResult?)?>,
  scrollState: ScrollState,
  viewportHeightState: State<Int>,
  enabledState: State<Boolean>,
): () -> ScrollDirection? = resolve@{
  // No bookmark, or resolving switched off, means there is no direction to show.
  val bookmark = bookmarkState.value ?: return@resolve null
  val id = bookmark.id
  if (!enabledState.value) return@resolve null
  if (id != currentId) {
    // Without a current slot the bookmark is treated as lying before the end of the list.
    val currentIndex = if (currentId != null) slots.indexOfFirst { it.id == currentId } else slots.size
    // A slot not in the list gets index -1, so it compares as lying before every slot that was
    // found.
    val targetIndex = slots.indexOfFirst { it.id == id }
    // Equal indices, as when neither slot is found (-1 and -1), give Down.
    return@resolve if (targetIndex < currentIndex) ScrollDirection.Up else ScrollDirection.Down
  }
  val layoutProvider = layoutState.value ?: return@resolve null
  val layout = layoutProvider() ?: return@resolve null
  // getCursorRect accepts offsets only from 0 to the text length, so an out-of-range bookmark
  // offset is clamped first.
  val cursor = layout.getCursorRect(bookmark.offset.coerceIn(0, layout.layoutInput.text.text.length))
  when {
    cursor.top < scrollState.value -> ScrollDirection.Up
    // The visible band runs from the scroll position to scroll plus viewport height, e.g. 300 to
    // 1100 for scroll 300 and height 800.
    cursor.bottom > viewportHeightState.value + scrollState.value -> ScrollDirection.Down
    else -> null
  }
}

/** Marks the action busy, clears the previous error and opens the record in [scope]. */
fun openRecordAction(
  scope: CoroutineScope,
  busyState: MutableState<Boolean>,
  errorState: MutableState<String?>,
  repository: VaultRepository,
  navigator: VaultNavigator,
  record: VaultRecord,
  onDone: () -> Unit,
): () -> Unit = {
  busyState.value = true
  errorState.value = null
  scope.launch { openRecord(repository, navigator, record, onDone, errorState, busyState) }
}
