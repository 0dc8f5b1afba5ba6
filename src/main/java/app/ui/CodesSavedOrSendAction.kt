/*
 * Runs one of two click handlers, chosen by kind. Each public constructor puts its arguments into
 * the six untyped slots in its own order, and invoke casts them back. Start hides a dialog, marks
 * it busy and launches a coroutine that sends feedback text. Send clears a message list and passes
 * the rest to finishVaultStep.
 */
package app.ui

import androidx.compose.runtime.MutableState
import app.actions.FeedbackSender
import security.BiometricUnlock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * One click handler serves two uses and kind picks the branch. Each constructor stores its
 * arguments in the shared slots in a different order.
 */
class CodesSavedOrSendAction private constructor(
    private val state: Any?,
    private val owner: Any?,
    private val toggle: Any?,
    private val input: Any?,
    private val value: Any?,
    private val extra: Any?,
    private val kind: Int,
) : () -> Unit {

    /**
     * Send order: messages to state, session to owner, input to toggle, status to input, error to
     * value and result to extra.
     */
    constructor(
        messages: MutableState<Any?>,
        session: BiometricUnlock,
        input: MutableState<Any?>,
        status: MutableState<Any?>,
        error: MutableState<Any?>,
        result: MutableState<Any?>,
    ) : this(messages, session, input, status, error, result, KIND_SEND)

    /**
     * Start order: visible to state, scope to owner, busy to toggle, statusState to input,
     * resultState to value and target to extra.
     */
    constructor(
        scope: CoroutineScope,
        visible: MutableState<Any?>,
        busy: MutableState<Any?>,
        target: FeedbackSender,
        statusState: MutableState<Any?>,
        resultState: MutableState<Any?>,
    ) : this(visible, scope, busy, statusState, resultState, target, KIND_START)

    override fun invoke() {
        when (kind) {
            // PanelJob gets target as the sender, statusState as the text to send and resultState
            // as the flag set on success. It gets visible as the flag set back to true on failure
            // and busy, which it clears once send returns.
            KIND_START -> {
                val visible = state as MutableState<Any?>
                val busy = toggle as MutableState<Any?>
                // Both flags change at once, before the coroutine starts, so the dialog updates
                // before the suspending send.
                visible.value = false
                busy.value = true
                (owner as CoroutineScope).launch(block = PanelJob(extra, input, value, visible, busy))
            }
            KIND_SEND -> {
                (state as MutableState<Any?>).value = emptyList<Any?>()
                finishVaultStep(owner as BiometricUnlock, toggle, input, value, extra)
            }
        }
    }

    /**
     * Kind values 0 and 1; invoke does nothing for any other value.
     */
    private companion object {
        const val KIND_START = 0
        const val KIND_SEND = 1
    }
}

/** The feedback dialog's send (kind START): sends the note, then marks it sent or failed. */
@Suppress("UNCHECKED_CAST")
private fun PanelJob(sender: Any?, detail: Any?, sent: Any?, failed: MutableState<Any?>, sending: MutableState<Any?>): suspend CoroutineScope.() -> Unit = {
    val ok = (sender as FeedbackSender).send((detail as MutableState<String>).value)
    sending.value = false
    if (ok) (sent as MutableState<Any?>).value = true else failed.value = true
}
