/*
 * Encoding goes through java.util.Base64. Decoding is done by hand through decodeTable: each
 * character's six bits are packed into a buffer, and a byte is written whenever eight bits are
 * ready.
 */
package app.vault

import java.io.ByteArrayOutputStream

/** Standard base64 (RFC 4648, padded) for the vault's salts, wrapped keys and exported keys. */
object VaultBase64 {
    private const val ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"

    /** The 6-bit value of each ASCII character, -1 for characters outside the alphabet. */
    @JvmField
    val decodeTable = IntArray(128) { -1 }.also { table -> ALPHABET.forEachIndexed { i, c -> table[c.code] = i } }

    @JvmStatic
    fun encode(bytes: ByteArray): String = java.util.Base64.getEncoder().encodeToString(bytes)

    /** Decodes up to the first `=`; any other character outside the alphabet is an error. */
    @JvmStatic
    fun decode(text: String): ByteArray {
        // The capacity is only an estimate, based on four characters giving at most three bytes.
        val out = ByteArrayOutputStream(text.length * 3 / 4)
        var buffer = 0
        var bits = 0
        for (c in text) {
            if (c == '=') break
            val value = if (c.code < 128) decodeTable[c.code] else -1
            require(value >= 0) { "Invalid base64 character '$c'" }
            buffer = (buffer shl 6) or value
            bits += 6
            // For example, "TQ==": T=19 gives 6 bits, and Q=16 brings the total to 12, so byte
            // 0x4D is written and 4 leftover bits are dropped at '='. Only the low bits+8 of the
            // buffer are ever read, so its high bits shifting out of the Int does no harm.
            if (bits >= 8) {
                bits -= 8
                out.write((buffer shr bits) and 0xFF)
            }
        }
        return out.toByteArray()
    }
}

/** The same helper under the name the vault's extension files use. */
typealias Base64 = VaultBase64
