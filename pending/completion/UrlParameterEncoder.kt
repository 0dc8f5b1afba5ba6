package completion

/**
 * Appends one byte to [builder]: bytes in the allowed sets go in as characters, a space may
 * become '+', and every other byte is escaped.
 */
class UrlParameterEncoder(
    private val builder: StringBuilder,
    private val spaceToPlus: Boolean,
) : (Byte) -> Unit {
    override fun invoke(byte: Byte) {
        if (byte in w8.a_2.a || byte in w8.a_2.d) {
            builder.append(byte.toInt().toChar())
        } else if (spaceToPlus && byte == 32.toByte()) {
            builder.append('+')
        } else {
            builder.append(w8.a_2.g(byte))
        }
    }
}
