package app.editor

import ab.g_2
import bb.c_2
import bb.d_2
import cb.e0_2
import cb.e1_2
import cb.m0_2
import cb.r1_2
import eb.q_2
import app.http.b0_2
import ya.a_2

object BookmarkSerializer : e0_2<Bookmark> {
    /**
     * Element indices 0 and 1 must match those used in serialize and deserialize.
     */
    override val descriptor: g_2 = e1_2("example.writer.core.novel.Bookmark", this, 2).apply {
        k("chapterId", true)
        k("offset", true)
    }

    override fun childSerializers(): Array<a_2<*>> = arrayOf(b0_2.h(r1_2.a), m0_2.a)

    override fun serialize(encoder: d_2, value: Bookmark) {
        val output = encoder.a(descriptor)
        // A field is written only when it differs from its default, unless q asks for defaults.
        // Decoding falls back to the same defaults, so a round trip keeps the values.
        if (output.q(descriptor) || value.chapterId != null) {
            output.w(descriptor, 0, r1_2.a, value.chapterId)
        }
        if (output.q(descriptor) || value.offset != 0) {
            output.i(1, value.offset, descriptor)
        }
        output.c(descriptor)
    }

    override fun deserialize(decoder: c_2): Bookmark {
        val input = decoder.a(descriptor)
        var chapterId: String? = null
        var offset = 0
        var reading = true
        while (reading) {
            // -1 ends the loop; any other unknown index throws q_2.
            val elementIndex = input.E(descriptor)
            when (elementIndex) {
                -1 -> reading = false
                0 -> {
                    chapterId = input.i(
                        descriptor, 0, r1_2.a,
                        chapterId
                    ) as String?
                }

                1 -> {
                    offset = input.p(descriptor, 1)
                }

                else -> throw q_2(elementIndex)
            }
        }
        input.c(descriptor)
        return Bookmark(chapterId, offset)
    }
}
