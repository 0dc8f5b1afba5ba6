/*
 * Counts words as maximal runs of non-whitespace, so punctuation stays with its word and empty or
 * blank text counts zero.
 */
package wordcount

/** The app's one word counter: a word is a run of non-whitespace characters. */
object WordCounter {
    private val word = Regex("\\S+")

    fun count(text: String): Int = word.findAll(text).count()
}

/** Word count of this text (see [WordCounter]). */
fun String.wordCountOf(): Int = WordCounter.count(this)
