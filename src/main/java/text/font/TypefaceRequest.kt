/*
 * Describes a typeface lookup by font family, weight, style, synthesis and a resource loader cache
 * key. Equality and hash cover all five fields, so equal requests match. toString spells the
 * integer style and synthesis codes as names.
 */
package text.font

import androidx.compose.ui.text.font.FontFamily

class TypefaceRequest(
    val fontFamily: FontFamily?,
    val fontWeight: FontWeight,
    val fontStyle: Int,
    val fontSynthesis: Int,
    val resourceLoaderCacheKey: Any?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TypefaceRequest) return false

        if (fontFamily != other.fontFamily) return false
        if (fontWeight != other.fontWeight) return false
        if (fontStyle != other.fontStyle) return false
        if (fontSynthesis != other.fontSynthesis) return false
        if (resourceLoaderCacheKey != other.resourceLoaderCacheKey) return false

        return true
    }

    override fun hashCode(): Int {
        // A null family or cache key hashes to 0. fontWeight hashes to its weight, so a weight of
        // 400 adds 400 after the family hash is multiplied by 31.
        var result = fontFamily?.hashCode() ?: 0
        result = 31 * result + fontWeight.hashCode()
        result = 31 * result + fontStyle
        result = 31 * result + fontSynthesis
        result = 31 * result + (resourceLoaderCacheKey?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // Only 0 and 1 have names; any other style, such as 2, prints as Invalid.
        val fontStyleString = when (fontStyle) {
            0 -> "Normal"
            1 -> "Italic"
            else -> "Invalid"
        }
        // Only 0, 1, 2 and 65535 are named; any other value, such as 3, prints as Invalid.
        val fontSynthesisString = when (fontSynthesis) {
            0 -> "None"
            1 -> "Weight"
            2 -> "Style"
            65535 -> "All"
            else -> "Invalid"
        }

        return "TypefaceRequest(" +
                "fontFamily=$fontFamily, " +
                "fontWeight=$fontWeight, " +
                "fontStyle=$fontStyleString, " +
                "fontSynthesis=$fontSynthesisString, " +
                "resourceLoaderCacheKey=$resourceLoaderCacheKey" +
                ")"
    }


}
