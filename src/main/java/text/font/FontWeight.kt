@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package text.font

import androidx.compose.ui.text.internal.throwIllegalArgumentException

/**
 * Font weight, valid in the range 1 to 1000.
 */
class FontWeight(val weight: Int): Comparable<FontWeight> {

    init {
        // Every instance holds a weight in 1..1000; 0 or 1001 is rejected at construction.
        if (weight !in 1..1000) {
            throwIllegalArgumentException("Font weight can be in range [1, 1000]. Current value: $weight")
        }
    }

    override fun equals(other: Any?): Boolean {

        if (this === other) return true
        if (other !is FontWeight) return false

        if (weight != other.weight) return false

        return true
    }

    override fun hashCode(): Int {
        // The weight itself is the hash, which matches equals on weight.
        return weight
    }

    override fun toString(): String {
        return "FontWeight(weight=$weight)"
    }

    /**
     * Orders by numeric weight, so Normal (400) < Bold (700).
     */
    override fun compareTo(other: FontWeight): Int {
        return this.weight.compareTo(other.weight)
    }

    companion object {

        /**
         * Normal / Regular / Plain, weight 400
         */
        val Normal: FontWeight

        /**
         * Medium, thicker than [Normal]
         */
        val Medium: FontWeight

        /**
         * Semi Bold, thicker than [Medium]
         */
        val SemiBold: FontWeight

        /**
         * Bold, thicker than [SemiBold]
         */
        val Bold: FontWeight

        /**
         * All nine weights are multiples of 100 in range, so none of these constructions can fail.
         */
        init {
            val thin = FontWeight(100)
            val extraLight = FontWeight(200)
            val light = FontWeight(300)
            Normal = FontWeight(400)
            Medium = FontWeight(500)
            SemiBold = FontWeight(600)
            Bold = FontWeight(700)
            val extraBold = FontWeight(800)
            val black = FontWeight(900)
            // The list of the nine standard weights is built but not kept.
            listOf(thin, extraLight, light, Normal, Medium, SemiBold, Bold, extraBold, black)
        }

    }

}
