/*
 * A hand-written kotlinx.serialization serializer for PlainConversionBody that writes all eight
 * properties as one structure and reads them back in whatever order the format gives them. Both
 * directions use the element indices fixed by the descriptor, and the chapter list uses the shared
 * chaptersSerializer from the companion object. Decoding records which elements it has read in a
 * bitmask and rejects input that lacks any of them. The suppression lets the file call the
 * library-internal throwMissingFieldException.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package app.vault

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
object PlainConversionBodySerializer : KSerializer<PlainConversionBody> {
    /**
     * Element order sets indices 0 to 7, and serialize and deserialize hard-code those numbers, so
     * adding or reordering an element means changing all three places together.
     */
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("app.vault.PlainConversionBody") {
            element<String>("bookId")
            element<String>("text")
            element<String>("title")
            element<String>("inspiration")
            element<String>("draft")
            element<String>("continuation")
            // The descriptor comes from the same serializer that encodes the list, so the declared
            // shape and the written data match.
            element("chapters", PlainConversionBody.chaptersSerializer.descriptor)
            element<String?>("activeChapterId")
        }

    override fun serialize(
        encoder: Encoder,
        value: PlainConversionBody,
    ) {
        // Every element is written in index order, so the output always holds all eight, and that
        // is what deserialize requires.
        encoder.encodeStructure(descriptor) {
            encodeStringElement(descriptor, 0, value.bookId)
            encodeStringElement(descriptor, 1, value.text)
            encodeStringElement(descriptor, 2, value.title)
            encodeStringElement(descriptor, 3, value.inspiration)
            encodeStringElement(descriptor, 4, value.draft)
            encodeStringElement(descriptor, 5, value.continuation)
            encodeSerializableElement(
                descriptor,
                6,
                PlainConversionBody.chaptersSerializer,
                value.chapters,
            )
            // The nullable form lets a null activeChapterId be written as an explicit null instead
            // of being left out.
            encodeNullableSerializableElement(
                descriptor,
                7,
                String.serializer(),
                value.activeChapterId,
            )
        }
    }

    override fun deserialize(decoder: Decoder): PlainConversionBody =
        decoder.decodeStructure(descriptor) {
            var bookId: String? = null
            var text: String? = null
            var title: String? = null
            var inspiration: String? = null
            var draft: String? = null
            var continuation: String? = null
            var chapters: List<String>? = null
            var activeChapterId: String? = null
            // One bit per element that was read.
            var seen = 0
            while (true) {
                // The format gives back the index of the next element it finds, which need not be
                // in declaration order, or DECODE_DONE once the structure ends.
                when (val i = decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> {
                        bookId = decodeStringElement(descriptor, 0)
                        seen = seen or 0x01
                    }
                    1 -> {
                        text = decodeStringElement(descriptor, 1)
                        seen = seen or 0x02
                    }
                    2 -> {
                        title = decodeStringElement(descriptor, 2)
                        seen = seen or 0x04
                    }
                    3 -> {
                        inspiration = decodeStringElement(descriptor, 3)
                        seen = seen or 0x08
                    }
                    4 -> {
                        draft = decodeStringElement(descriptor, 4)
                        seen = seen or 0x10
                    }
                    5 -> {
                        continuation = decodeStringElement(descriptor, 5)
                        seen = seen or 0x20
                    }
                    6 -> {
                        // The value read so far is passed in as the previous value, which is null
                        // unless the chapters element has already appeared.
                        chapters =
                            decodeSerializableElement(
                                descriptor,
                                6,
                                PlainConversionBody.chaptersSerializer,
                                chapters,
                            )
                        // Each bit matches its index, so 0x40 is 1 shl 6; all eight bits together
                        // make 0xff.
                        seen = seen or 0x40
                    }
                    7 -> {
                        activeChapterId =
                            decodeNullableSerializableElement(
                                descriptor,
                                7,
                                String.serializer(),
                                activeChapterId,
                            )
                        // The bit is set even when a null is decoded, so an explicit null counts
                        // as present; if the key is absent, seen can be at most 0x7f, and the
                        // check below throws.
                        seen = seen or 0x80
                    }
                    else -> throw UnknownFieldException(i)
                }
            }
            // Every element is required.
            if (seen != 0xff) throwMissingFieldException(seen, 0xff, descriptor)
            // Past the check, every bit is set and each variable has been assigned, so the
            // non-null assertions hold.
            PlainConversionBody(
                bookId = bookId!!,
                text = text!!,
                title = title!!,
                inspiration = inspiration!!,
                draft = draft!!,
                continuation = continuation!!,
                chapters = chapters!!,
                activeChapterId = activeChapterId,
            )
        }
}
