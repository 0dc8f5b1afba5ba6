/*
 * Converts EncryptedBookBody to and from its encoded form element by element, addressing each
 * element by an index from 0 to 6 that follows the constructor order. The descriptor names the
 * seven elements, and childSerializers gives a value serializer for each index. deserialize
 * gathers each element into a nullable local, then substitutes the class default for any element
 * that never arrived. serialize skips an element equal to that default unless enc.q(descriptor) is
 * true, so a default value still comes back through the fallback.
 */
package app.sync

/** Serializer for [EncryptedBookBody]; every element is optional and falls back to the class defaults. */
object EncryptedBookBodySerializer : cb.e0_2<EncryptedBookBody> {
    /**
     * The count 7 must match the seven k calls below, and their order fixes the indices used by
     * deserialize and serialize.
     */
    override val descriptor: ab.g_2 = cb.e1_2("com.example.writer.core.sync.EncryptedBookBody", this, 7).apply {
        k("text", true)
        k("title", true)
        k("inspiration", true)
        k("draft", true)
        k("continuation", true)
        k("chapters", true)
        k("activeChapterId", true)
    }

    /**
     * Positions 0 to 4 share cb.r1_2.a. Position 5 forces the lazy chapter-list serializer with !!
     * because only that slot of EncryptedBookBody.serializers is non-null.
     */
    override fun childSerializers() = arrayOf<ya.a_2<*>>(
        cb.r1_2.a, cb.r1_2.a, cb.r1_2.a, cb.r1_2.a, cb.r1_2.a,
        EncryptedBookBody.serializers[5]!!.value,
        w8.b0_2.h(cb.r1_2.a),
    )

    override fun deserialize(decoder: bb.c_2): EncryptedBookBody {
        val dec = decoder.a(descriptor)
        var text: String? = null
        var title: String? = null
        var inspiration: String? = null
        var draft: String? = null
        var continuation: String? = null
        var chapters: List<Chapter>? = null
        var activeChapterId: String? = null

        while (true) {
            // Each pass handles one returned index: -1 ends the loop, and any index outside 0 to 6
            // throws.
            when (val i = dec.E(descriptor)) {
                -1 -> break
                0 -> text = dec.v(descriptor, i)
                1 -> title = dec.v(descriptor, i)
                2 -> inspiration = dec.v(descriptor, i)
                3 -> draft = dec.v(descriptor, i)
                4 -> continuation = dec.v(descriptor, i)
                // The current value is passed back in, so a repeated chapters element receives the
                // list read earlier. The cast is unchecked.
                5 -> chapters = dec.d(descriptor, i, EncryptedBookBody.serializers[5]!!.value, chapters) as List<Chapter>?
                6 -> activeChapterId = dec.i(descriptor, i, cb.r1_2.a, activeChapterId) as String?
                else -> throw eb.q_2(i)
            }
        }
        dec.c(descriptor)

        // An absent element takes the constructor's default; for example, a missing title becomes
        // "Untitled Novel".
        return EncryptedBookBody(
            text = text ?: "",
            title = title ?: "Untitled Novel",
            inspiration = inspiration ?: "",
            draft = draft ?: "",
            continuation = continuation ?: "",
            chapters = chapters ?: emptyList(),
            activeChapterId = activeChapterId,
        )
    }

    override fun serialize(encoder: bb.d_2, value: EncryptedBookBody) {
        val enc = encoder.a(descriptor)
        if (enc.q(descriptor) || value.text != "") enc.y(descriptor, 0, value.text)
        if (enc.q(descriptor) || value.title != "Untitled Novel") enc.y(descriptor, 1, value.title)
        if (enc.q(descriptor) || value.inspiration != "") enc.y(descriptor, 2, value.inspiration)
        if (enc.q(descriptor) || value.draft != "") enc.y(descriptor, 3, value.draft)
        if (enc.q(descriptor) || value.continuation != "") enc.y(descriptor, 4, value.continuation)
        // List equality compares contents, so any empty list counts as the default and is skipped.
        if (enc.q(descriptor) || value.chapters != emptyList<Chapter>()) {
            enc.D(descriptor, 5, EncryptedBookBody.serializers[5]!!.value, value.chapters)
        }
        if (enc.q(descriptor) || value.activeChapterId != null) enc.w(descriptor, 6, cb.r1_2.a, value.activeChapterId)
        enc.c(descriptor)
    }
}
