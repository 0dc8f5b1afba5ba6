package editor

import app.geometry.FloatPair
import app.semantics.ComposeKeys
import app.semantics.StyleKeys

// Passes (0, value) to the node's handler and returns the y part of its result.
class FloatSuspendLambda(val source: NodeState) {
    suspend fun invoke(value: Float): Float {
        val input = source
        val lock = input.owner
        val outcome = lock.scope
        // Throws IllegalStateException when the node has no transform handler.
        val handler = outcome.props[ComposeKeys.transform] as (suspend (FloatPair) -> FloatPair)?
            ?: error("Required value was null.")
        // Read only; the value is not used.
        input.owner.scope[StyleKeys.axisRange]
        // High 32 bits carry x = 0f and low 32 bits carry the raw bits of value; 1f packs as
        // 0x000000003F800000.
        val packed = (0f.toRawBits().toLong() shl 32) or (value.toRawBits().toLong() and 0xffffffffL)
        // The low 32 bits of the handler's result are its y part.
        return Float.fromBits((handler(FloatPair(packed)).packed and 0xffffffffL).toInt())
    }
}
