/*
 * A click action that writes a BookSlot, or the slot's id, into a shared state; the mode chooses
 * which.
 */
package app.ui

import androidx.compose.runtime.MutableState
import core.model.BookSlot

class ValueSetterAction(private val slot: BookSlot, private val state: MutableState<Any?>, private val mode: Int) : () -> Unit {
    override fun invoke(): Unit {
        when (mode) {
            0 -> {
                // Toggles selection of the slot's id.
                val value = state.value as String?
                val a = slot.id
                // Clicking the same slot twice clears the state, while a different slot replaces
                // it.
                state.value = if (value == a) null else a
            }
            else -> state.value = slot
        }
    }
}
