package app.ui

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.foundation.text.input.setTextAndPlaceCursorAtEnd
import androidx.compose.runtime.State
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextRange
import app.editor.EditorText

/**
 * Pushes the incoming [EditorText] into the [TextFieldState] when its text differs and places
 * the cursor at its anchor, then scrolls so that the cursor, or without an anchor the end of
 * the text, is in view.
 */
class CursorSyncJob(
  private val editor: TextFieldState,
  private val scrollState: ScrollState,
  private val textLayout: State<(() -> TextLayoutResult?)?>,
  private val viewportHeight: State<Float>,
  private val textState: State<EditorText>,
) {
  suspend fun run() {
    // A null anchor puts the cursor at the end and scrolls to the bottom; otherwise the anchor is
    // the cursor offset.
    val cachedLength = textState.value.anchor
    val textChanged = !editor.text.contentEquals(textState.value.value)
    if (textChanged) {
      if (cachedLength == null) {
        editor.setTextAndPlaceCursorAtEnd(textState.value.value)
      } else {
        editor.edit {
          replace(0, length, textState.value.value)
          // The clamp uses the new length, so an anchor of 50 on 20 characters puts the cursor at
          // 20.
          val cursor = cachedLength.coerceIn(0, length)
          selection = TextRange(cursor, cursor)
        }
      }
    } else if (cachedLength != null) {
      editor.edit {
        val cursor = cachedLength.coerceIn(0, length)
        selection = TextRange(cursor, cursor)
      }
    }
    // Two frames, so that the new text is laid out before scrolling.
    withFrameNanos { }
    withFrameNanos { }
    if (cachedLength == null) {
      // Scrolls by the remaining distance, which lands at the bottom.
      scrollState.scrollBy((scrollState.maxValue - scrollState.value).toFloat())
    } else {
      // Without a layout yet there is nothing to measure, so no scroll happens.
      val layout = textLayout.value?.invoke() ?: return
      val cursorTop = layout.getCursorRect(cachedLength.coerceIn(0, layout.layoutInput.text.text.length)).top
      // Keep the cursor a third of the viewport below the top edge.
      val target = (cursorTop - viewportHeight.value / 3.0f).toInt().coerceIn(0, scrollState.maxValue)
      // Replaced text jumps straight to the target; when only the cursor moved, the scroll is
      // animated.
      if (textChanged) {
        scrollState.scrollBy((target - scrollState.value).toFloat())
      } else {
        scrollState.animateScrollTo(target)
      }
    }
  }
}
