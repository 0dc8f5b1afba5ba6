package app.ui

import app.functions.Function1Action

/** Adapts a no-argument [callback] to [Function1Action]; [kind] selects the variant. */
class CallbackAdapter(
    val callback: (() -> Any?)?,
    val kind: Int,
) : Function1Action {
    /**
     * Kind 0 tolerates a null callback; other kinds throw on null. Only kind 1 returns the
     * callback's result, the rest return Unit.
     */
    override fun invoke(value: Any?): Any? {
        when (kind) {
            0 -> {
                callback?.invoke()
                return Unit
            }
            1 -> return callback!!.invoke()
        }
        callback!!.invoke()
        return Unit
    }
}
