/*
 * Saves SetupViewModel.runSetup's place between suspensions: label marks where the run stopped,
 * result holds the value it resumes with, and ref keeps a boxed local variable of that run.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package app.setup

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/** Continuation of [SetupViewModel.runSetup]. */
internal class CodexSetupContinuation(
    val owner: SetupViewModel,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var ref: kotlin.jvm.internal.Ref.ObjectRef<Any?>? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sets the sign bit so that runSetup sees a resume and reuses this object instead of
        // wrapping a new one.
        label = label or Int.MIN_VALUE
        // Re-entering runSetup with this object continues the run from label.
        return owner.runSetup(this)
    }
}
