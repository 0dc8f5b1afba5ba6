/*
 * Splits both strings into alternating runs of digits and non-digits and compares them run by run,
 * returning at the first difference.
 */
package folder

import java.text.Collator
import java.util.Locale

// Orders strings with runs of digits compared by numeric value
object NaturalOrderComparator : Comparator<String> {
    /**
     * PRIMARY strength ignores case and accent differences, so "File" and "file" compare equal.
     */
    private val collator = Collator.getInstance(Locale.UK).apply { strength = Collator.PRIMARY }

    @Suppress("ReturnCount", "NestedBlockDepth")
    override fun compare(
        a: String,
        b: String,
    ): Int {
        var i = 0
        var j = 0
        while (i < a.length && j < b.length) {
            val ca = a[i]
            val cb = b[j]
            // A digit facing a non-digit goes to the text branch with an empty run, so "1a" sorts
            // before "a1".
            if (ca.isDigit() && cb.isDigit()) {
                val numStartA = i
                while (i < a.length && a[i].isDigit()) i++
                val numStartB = j
                while (j < b.length && b[j].isDigit()) j++
                val numA = a.substring(numStartA, i).trimStart('0')
                val numB = b.substring(numStartB, j).trimStart('0')
                // Leading zeros are trimmed, so a longer run is larger: "2" sorts before "10", and
                // "007" ties with "7".
                if (numA.length != numB.length) return numA.length - numB.length
                if (numA != numB) return numA.compareTo(numB)
            } else {
                val textStartA = i
                while (i < a.length && !a[i].isDigit()) i++
                val textStartB = j
                while (j < b.length && !b[j].isDigit()) j++
                val textA = a.substring(textStartA, i)
                val textB = b.substring(textStartB, j)
                val cmp = collator.compare(textA, textB)
                if (cmp != 0) return cmp
            }
        }
        // When one string runs out first, the one with less left over sorts first: "a" against
        // "a1" gives -1.
        return (a.length - i) - (b.length - j)
    }
}
