package app.drive

import androidx.datastore.preferences.core.MutablePreferences
import app.vault.CoroutineBlock
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.launch

internal class KeyDerivationFunction(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    private val variant: Int,
) : kotlin.jvm.internal.j_2(arity, flags, owner, receiver, name, signature), (Any?, Any?) -> Any? {
    override operator fun invoke(p1: Any?, p2: Any?): Any? {
        return when (variant) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                (receiver as (Any?) -> Any?).invoke(p1 as MutablePreferences)
                Unit
            }
            1 -> {
                // Writes the same flag to marker that it returns.
                val descriptor = p1 as ab.g_2
                val index = (p2 as Number).toInt()
                val marker = receiver as eb.o_2
                val unmarkedNull = !descriptor.j(index) && descriptor.i(index).g()
                marker.b = unmarkedNull
                unmarkedNull
            }
            2 -> {
                val password = p1 as String
                val salt = p2 as ByteArray
                // PBKDF2-HMAC-SHA256 with 600000 iterations; the first 32 bytes become the AES key
                val mac = Mac.getInstance("HmacSHA256")
                // Kotlin's toByteArray encodes the password as UTF-8.
                mac.init(SecretKeySpec(password.toByteArray(), "HmacSHA256"))
                val macLength = mac.macLength
                // Rounds up 32 over the MAC length; HmacSHA256 gives 32 bytes, so one block.
                val blockCount = (macLength + 31) / macLength
                val derived = ByteArray(blockCount * macLength)
                for (block in 1..blockCount) {
                    mac.update(salt)
                    // The block index goes after the salt as a 4-byte big-endian integer, 1 as 00
                    // 00 00 01.
                    mac.update(
                        byteArrayOf(
                            (block ushr 24).toByte(),
                            (block ushr 16).toByte(),
                            (block ushr 8).toByte(),
                            block.toByte(),
                        )
                    )
                    // doFinal also resets the MAC, so every round starts from the password key
                    // alone.
                    var u = mac.doFinal()
                    // t accumulates the XOR of every round's output; u is then replaced each
                    // round.
                    val t = u.copyOf()
                    // 599999 more rounds plus the first one above give the full count.
                    for (iteration in 0 until 599999) {
                        u = mac.doFinal(u)
                        for (index in t.indices) {
                            t[index] = (t[index].toInt() xor u[index].toInt()).toByte()
                        }
                    }
                    t.copyInto(derived, (block - 1) * macLength)
                }
                // Only 32 bytes are kept, giving a 256-bit AES key.
                SecretKeySpec(derived.copyOf(32), "AES")
            }
            else -> {
                val previousState = p1 as s1.v_2
                val newState = p2 as s1.v_2
                val node = receiver as v.c0_2
                if (node.t) {
                    val focused = newState.a()
                    // Acts only on a real change in focus, never on repeated equal states.
                    if (focused != previousState.a()) {
                        node.x?.invoke(focused)
                        if (focused) {
                            node.C0().launch(block = CoroutineBlock(node, null, 17))
                            val pinned = kotlin.jvm.internal.y_2()
                            m2.f.r(node, n0.c_2(13, pinned, node))
                            // The handle is kept in node.z so losing focus can call b() on it
                            // later.
                            val handle = pinned.g as f0.b0_2?
                            handle?.a()
                            node.z = handle
                            val coordinates = node.A
                            if (coordinates != null && coordinates.R0().t) {
                                node.S0()?.O0(node.A)
                            }
                        } else {
                            // Clearing z means the next focus gets a new handle.
                            node.z?.b()
                            node.z = null
                            node.S0()?.O0(null)
                        }
                        m2.f.n(node)
                        val interactionSource = node.w
                        if (interactionSource != null) {
                            if (focused) {
                                // The previous value is closed with a0.e_2 before a new one is
                                // sent, so node.y holds at most one.
                                val previousFocus = node.y
                                if (previousFocus != null) {
                                    node.R0(interactionSource, a0.e_2(previousFocus))
                                    node.y = null
                                }
                                val focus = a0.d_2()
                                node.R0(interactionSource, focus)
                                node.y = focus
                            } else {
                                // Losing focus closes any outstanding value and leaves node.y
                                // null.
                                val previousFocus = node.y
                                if (previousFocus != null) {
                                    node.R0(interactionSource, a0.e_2(previousFocus))
                                    node.y = null
                                }
                            }
                        }
                    }
                }
                Unit
            }
        }
    }
}
