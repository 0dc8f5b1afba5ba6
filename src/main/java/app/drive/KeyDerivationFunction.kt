/*
 * A function reference with two behaviours picked by variant: variant 0 forwards a
 * MutablePreferences to the wrapped receiver, and any other variant derives an AES key from a
 * password and salt.
 */
package app.drive

import androidx.datastore.preferences.core.MutablePreferences
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

internal class KeyDerivationFunction(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    private val variant: Int,
) : kotlin.jvm.internal.FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (Any?, Any?) -> Any? {
    override operator fun invoke(p1: Any?, p2: Any?): Any? {
        return when (variant) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                (receiver as (Any?) -> Any?).invoke(p1 as MutablePreferences)
                // The receiver's result and p2 are discarded.
                Unit
            }
            else -> {
                val password = p1 as String
                val salt = p2 as ByteArray
                // PBKDF2-HMAC-SHA256 with 600000 iterations; the first 32 bytes become the AES key
                val mac = Mac.getInstance("HmacSHA256")
                // toByteArray encodes as UTF-8, so the HMAC key is the password's UTF-8 bytes.
                mac.init(SecretKeySpec(password.toByteArray(), "HmacSHA256"))
                val macLength = mac.macLength
                // Rounds 32 bytes up to whole MAC blocks; SHA-256 gives 32 bytes, so (32+31)/32 =
                // 1 and the loop runs once.
                val blockCount = (macLength + 31) / macLength
                val derived = ByteArray(blockCount * macLength)
                for (block in 1..blockCount) {
                    mac.update(salt)
                    // The block index follows the salt as a 4-byte big-endian integer, giving U1 =
                    // HMAC(password, salt || block).
                    mac.update(
                        byteArrayOf(
                            (block ushr 24).toByte(),
                            (block ushr 16).toByte(),
                            (block ushr 8).toByte(),
                            block.toByte(),
                        )
                    )
                    var u = mac.doFinal()
                    val t = u.copyOf()
                    // 599999 further rounds after U1 make 600000 in all; each new U is XORed into
                    // t.
                    for (iteration in 0 until 599999) {
                        u = mac.doFinal(u)
                        for (index in t.indices) {
                            t[index] = (t[index].toInt() xor u[index].toInt()).toByte()
                        }
                    }
                    t.copyInto(derived, (block - 1) * macLength)
                }
                SecretKeySpec(derived.copyOf(32), "AES")
            }
        }
    }
}

