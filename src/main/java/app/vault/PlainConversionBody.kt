/*
 * Holds eight text-based values, a list of chapter strings and one optional chapter id, and sends
 * its encoding and decoding through PlainConversionBodySerializer, which uses the list serializer
 * below.
 */
package app.vault

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

@Serializable(with = PlainConversionBodySerializer::class)
data class PlainConversionBody(
    val bookId: String,
    val text: String,
    val title: String,
    val inspiration: String,
    val draft: String,
    val continuation: String,
    val chapters: List<String>,
    val activeChapterId: String?,
) {
    companion object {
        /** Serializer for [chapters], created on first use. */
        internal val chaptersSerializer: KSerializer<List<String>> by lazy(LazyThreadSafetyMode.PUBLICATION) {
            // PUBLICATION mode may run this initializer more than once if threads race, but all
            // callers get the one instance that is stored first.
            ListSerializer(String.serializer())
        }
    }
}
