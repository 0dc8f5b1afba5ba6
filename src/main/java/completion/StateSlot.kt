/*
 * Holds one value in a MutableStateFlow that producers change through post and the screen
 * collects.
 */
package completion

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * One observable slot shared by a producer and the screen that answers it: the AI panel's
 * generation state, or the folder pick waiting for the user.
 */
class StateSlot<T>(initial: T) {
    /**
     * Collectors of state see every change made through post.
     */
    val state = MutableStateFlow(initial)

    fun current(): T = state.value

    /** Replaces the value with [mapper] of it (the AI state's way of settling a finished run). */
    fun post(mapper: (T) -> T) = state.update(mapper)
}
