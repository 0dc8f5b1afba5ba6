package app.sync

import initializers.SerializerInitializer

@ya.g_2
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
        val serializers: Array<Lazy<ya.a_2<*>>?> = arrayOf(
            null, null, null, null, null,
            lazy<ya.a_2<*>>(LazyThreadSafetyMode.PUBLICATION, SerializerInitializer(2)),
            null,
        )
    }
}
