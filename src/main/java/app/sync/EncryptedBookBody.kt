package app.sync

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer

@Serializable
data class EncryptedBookBody(
    val text: String = "",
    val title: String = "Untitled Novel",
    val inspiration: String = "",
    val draft: String = "",
    val continuation: String = "",
    val chapters: List<Chapter> = emptyList(),
    val activeChapterId: String? = null,
) {
    /**
     * Slots follow the descriptor indices; only slot 5 is set. With PUBLICATION, the initializer
     * may run more than once, but the first value stored is used.
     */
    companion object {
        /** Serializers of the elements that need one of their own; only the chapters list has one. */
        @JvmField
        val serializers: Array<Lazy<KSerializer<*>>?> = arrayOf(
            null, null, null, null, null,
            lazy<KSerializer<*>>(LazyThreadSafetyMode.PUBLICATION) { ListSerializer(Chapter.serializer()) },
            null,
        )
    }
}
