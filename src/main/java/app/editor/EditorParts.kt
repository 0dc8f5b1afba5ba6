/*
 * Small editor helpers: random chapter ids, cursor-jump requests, the placeholder book title, and
 * a read-only StateFlow that maps another one without launching a coroutine.
 */
package app.editor

import java.util.UUID
import kotlinx.coroutines.ExperimentalForInheritanceCoroutinesApi
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/** Makes the ids of new chapters. */
class IdGenerator {
    fun generateId(): String = UUID.randomUUID().toString()
}

/** Asks the editor field to put its cursor at [offset]; a new [nonce] makes each request new. */
data class JumpRequest(val nonce: Long?, val offset: Int)

/** Titles the app gives a book that the user has not named. */
object DocumentTitle {
    const val UNTITLED = "Untitled Novel"

    /**
     * An empty or all-space title counts as untitled, as does exactly Untitled Novel; untitled
     * novel in lower case does not.
     */
    fun isUntitled(title: String): Boolean = title.isBlank() || title == UNTITLED
}

/** [source] seen through [transform]: a StateFlow that needs no scope of its own. */
@OptIn(ExperimentalForInheritanceCoroutinesApi::class)
internal class MappedStateFlow<T, R>(private val source: StateFlow<T>, private val transform: (T) -> R) : StateFlow<R> {
    override val value: R get() = transform(source.value)
    /**
     * Always one element, the current mapped value, as a StateFlow's replay cache must hold.
     */
    override val replayCache: List<R> get() = listOf(value)

    override suspend fun collect(collector: FlowCollector<R>): Nothing {
        // distinctUntilChanged keeps the StateFlow rule that equal values are not emitted twice,
        // for example when two source values map to the same result.
        source.map(transform).distinctUntilChanged().collect(collector)
        // Reached only if the source stops; collect's Nothing type requires that it never return
        // normally.
        awaitCancellation()
    }
}
