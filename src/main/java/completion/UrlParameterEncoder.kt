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
        if (byte in URL_ALPHABET || byte in SPECIAL_SYMBOLS) {
            builder.append(byte.toInt().toChar())
        } else if (spaceToPlus && byte == 32.toByte()) {
            builder.append('+')
        } else {
            builder.append("%%%02X".format(byte.toInt() and 0xff))
        }
    }
}

// The bytes a URL parameter keeps as they are: letters and digits, and the unreserved symbols.
private val URL_ALPHABET: Set<Byte> = (('a'..'z') + ('A'..'Z') + ('0'..'9')).map { it.code.toByte() }.toSet()
private val SPECIAL_SYMBOLS: Set<Byte> = listOf('-', '.', '_', '~').map { it.code.toByte() }.toSet()
