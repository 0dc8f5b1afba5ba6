/*
 * Packs several unrelated callbacks into one three-argument function object. The kind value
 * chooses the branch of invoke, and payload supplies the value that branch captured, cast to the
 * type it expects. Each branch reads only the arguments it needs, so callers must pass a, b and c
 * in exactly the types that branch casts them to, or a ClassCastException follows.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.input.internal.CoreTextFieldSemanticsModifierNode
import androidx.compose.foundation.text.input.internal.TextFieldDecoratorModifierNode
import androidx.compose.foundation.text.input.internal.selection.TextToolbarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import app.theme.AppPalette
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Several small callbacks share this class: [kind] picks the body and
 * [payload] holds what that body captured.
 */
class ComposeLambda(
    val kind: Int,
    val payload: Any,
) : Function3<Any?, Any?, Any?, Any?> {

    /**
     * Always builds the kind 7 variant, with the mutex as its payload.
     */
    constructor(mutex: Mutex, waiter: Any?) : this(7, mutex)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(a: Any?, b: Any?, c: Any?): Any? {
        return when (kind) {
            0 -> {
                // Shows only the given fraction of the content's height.
                val fraction = payload as () -> Float
                val scope = a as MeasureScope
                val measurable = b as Measurable
                val constraints = c as Constraints
                val placeable = measurable.measure(constraints)
                // The fraction is clamped to 0..1 before scaling and the result is rounded, so 0.5
                // of a 301-pixel child gives 151 and 1.4 gives the full height; the width stays
                // the child's own.
                val height = (fraction().coerceIn(0.0f, 1.0f) * placeable.height).roundToInt()
                scope.layout(placeable.width, height) { placeable.place(0, 0) }
            }
            1 -> {
                val words = payload as State<Int>
                // The item body is invoked directly, with a, b and c supplying the item scope, the
                // composer and the Int that the composable function takes.
                val content: @Composable LazyItemScope.() -> Unit = {
                    RevisionRow(
                        "\u2014 in progress \u2014",
                        "${words.value} words \u00b7 current",
                        true,
                        null,
                    )
                }
                (content as (LazyItemScope, Composer, Int) -> Unit)(a as LazyItemScope, b as Composer, c as Int)
                Unit
            }
            2 -> {
                val message = payload as State<String?>
                // The message must be non-null whenever this item is composed; the !! throws
                // otherwise.
                val content: @Composable LazyItemScope.() -> Unit = {
                    ErrorLabel(message.value!!, AppPalette.subtle)
                }
                (content as (LazyItemScope, Composer, Int) -> Unit)(a as LazyItemScope, b as Composer, c as Int)
                Unit
            }
            4 -> {
                (payload as (Throwable) -> Unit).invoke(a as Throwable)
                Unit
            }
            5 -> {
                val manager = payload as CoreTextFieldSemanticsModifierNode
                var start = a as Int
                var end = b as Int
                val relativeToOriginal = c as Boolean
                // Offsets that refer to the displayed text are first mapped back to the original
                // text, so the bounds check and the new selection both use original positions.
                if (!relativeToOriginal) {
                    start = manager.offsetMapping.transformedToOriginal(start)
                }
                if (!relativeToOriginal) {
                    end = manager.offsetMapping.transformedToOriginal(end)
                }
                // True only when the field is enabled, the range differs from the current
                // selection and fits the text. With 10 characters, (2, 5) against selection (0, 0)
                // is applied, while (2, 12) exits selection mode and returns false.
                var handled = false
                if (manager.enabled) {
                    val selection = manager.value.selection
                    if (start != selection.start || end != selection.end) {
                        if (min(start, end) >= 0 && max(start, end) <= manager.value.annotatedString.length) {
                            // A non-empty range given in displayed offsets turns selection mode
                            // on; a collapsed or original-relative range turns it off.
                            if (!relativeToOriginal && start != end) {
                                manager.manager.enterSelectionMode(true)
                            } else {
                                manager.manager.exitSelectionMode()
                            }
                            manager.state.onValueChange.invoke(TextFieldValue(manager.value.annotatedString, TextRange(start, end), null))
                            handled = true
                        } else {
                            manager.manager.exitSelectionMode()
                        }
                    }
                }
                handled
            }
            6 -> {
                val node = payload as TextFieldDecoratorModifierNode
                val start = a as Int
                val end = b as Int
                val relativeToOriginal = c as Boolean
                // Bounds are checked against whichever text the offsets refer to, the
                // untransformed or the visual text.
                val text = if (relativeToOriginal) node.textFieldState.untransformedText else node.textFieldState.visualText
                val selection = text.selection
                var handled = false
                if (node.enabled && min(start, end) >= 0 && max(start, end) <= text.length) {
                    if (start != selection.start || end != selection.end) {
                        val range = TextRange(start, end)
                        if (!relativeToOriginal && start != end) {
                            node.textFieldSelectionState.updateTextToolbarState(TextToolbarState.Selection)
                        } else {
                            node.textFieldSelectionState.updateTextToolbarState(TextToolbarState.None)
                        }
                        // Ranges relative to the original go to selectUntransformedCharsIn, all others to selectCharsIn.
                        if (relativeToOriginal) {
                            node.textFieldState.selectUntransformedCharsIn(range)
                        } else {
                            node.textFieldState.selectCharsIn(range)
                        }
                    }
                    // Unlike kind 5, this returns true whenever the field is enabled and the range
                    // fits, even if it already equals the selection. With 4 characters, (1, 3)
                    // while (1, 3) is selected returns true with no change, and (0, 5) returns
                    // false.
                    handled = true
                }
                handled
            }
            7 -> {
                val mutex = payload as Mutex
                // Valid only while the mutex is held; unlocking an unlocked Mutex throws
                // IllegalStateException.
                mutex.unlock()
                Unit
            }
            // Releases one permit, so it must follow a matching acquire; a kotlinx Semaphore
            // throws when it is released more often than it is acquired.
            8 -> {
                (payload as Semaphore).release()
                Unit
            }
            else -> {
                // Every other kind value lands here: the payload is taken as a position callback,
                // and only b, a PointerInputChange, is read.
                val callback = payload as (Offset) -> Unit
                val change = b as PointerInputChange
                callback.invoke(change.position)
                Unit
            }
        }
    }
}
