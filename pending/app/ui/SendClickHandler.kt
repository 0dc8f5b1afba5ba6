package app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.saveable.SaveableHolder
import androidx.compose.runtime.saveable.SaveableStateRegistry
import androidx.compose.runtime.saveable.Saver
import app.vault.VaultSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * One click handler serves three uses and kind picks the branch. Each constructor stores its
 * arguments in the shared slots in a different order.
 */
class SendClickHandler private constructor(
    private val state: Any?,
    private val owner: Any?,
    private val toggle: Any?,
    private val input: Any?,
    private val value: Any?,
    private val extra: Any?,
    private val kind: Int,
) : () -> Unit {

    constructor(
        messages: MutableState<Any?>,
        session: VaultSession,
        input: MutableState<Any?>,
        status: MutableState<Any?>,
        error: MutableState<Any?>,
        result: MutableState<Any?>,
    ) : this(messages, session, input, status, error, result, KIND_SEND)

    constructor(
        holder: SaveableHolder<Any?>,
        saver: Saver<Any?, Any>,
        registry: SaveableStateRegistry,
        key: String,
        value: Any?,
        inputs: Array<Any?>,
    ) : this(saver, holder, registry, key, value, inputs, KIND_UPDATE_HOLDER)

    constructor(
        scope: CoroutineScope,
        visible: MutableState<Any?>,
        busy: MutableState<Any?>,
        target: t.b1_2,
        statusState: MutableState<Any?>,
        resultState: MutableState<Any?>,
    ) : this(visible, scope, busy, statusState, resultState, target, KIND_START)

    override fun invoke() {
        when (kind) {
            KIND_START -> {
                // Start: the panel is hidden and busy raised before launching the job, which
                // receives both flags.
                val visible = state as MutableState<Any?>
                val busy = toggle as MutableState<Any?>
                visible.value = false
                busy.value = true
                (owner as CoroutineScope).launch(block = PanelJob(extra, input, value, visible, busy))
            }
            // The message list is emptied before the input is submitted.
            KIND_SEND -> {
                (state as MutableState<Any?>).value = emptyList<Any?>()
                submitInput(owner as VaultSession, toggle, input, value, extra)
            }
            else -> {
                // Re-registers the saved entry when its registry or key changed.
                val holder = owner as SaveableHolder<Any?>
                val registry = toggle as SaveableStateRegistry
                val key = input as String
                var entryIsOutdated = false
                // The registry is compared by identity and the key by equality.
                if (holder.registry !== registry) {
                    holder.registry = registry
                    entryIsOutdated = true
                }
                if (holder.key != key) {
                    holder.key = key
                    entryIsOutdated = true
                }
                // Saver, value and inputs are refreshed on every call, even when nothing is
                // re-registered.
                holder.saver = state as Saver<Any?, Any>
                holder.value = value
                holder.inputs = extra as Array<Any?>
                val entry = holder.entry
                // Only an existing entry is replaced. The old one is unregistered first so nothing
                // stays registered under the old registry or key.
                if (entry != null && entryIsOutdated) {
                    entry.unregister()
                    holder.entry = null
                    holder.register()
                }
            }
        }
    }

    private companion object {
        const val KIND_START = 0
        const val KIND_SEND = 1
        const val KIND_UPDATE_HOLDER = 2
    }
}
