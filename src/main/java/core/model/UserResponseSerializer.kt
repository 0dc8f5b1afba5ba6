/*
 * Converts UserResponse for kotlinx.serialization formats in which both elements are optional and
 * fall back to false and null. Decoding reads elements in any order and builds the object from
 * whatever was present. Encoding leaves out values equal to those defaults unless the format asks
 * for defaults to be written.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package core.model

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
object UserResponseSerializer : GeneratedSerializer<UserResponse> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("fyi.example.pelnenex.core.model.UserResponse") {
        element<Boolean>("authenticated", isOptional = true)
        element<String?>("email", isOptional = true)
    }
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(Boolean.serializer(), String.serializer().nullable)
    /**
     * No element is required, so an empty object decodes to UserResponse(false, null) and there is
     * no missing-field check.
     */
    override fun deserialize(decoder: Decoder): UserResponse {
        val s = decoder.beginStructure(descriptor); var authenticated = false; var email: String? = null
        var mask = 0; var active = true
        while (active) {
            val i = s.decodeElementIndex(descriptor)
            // Index -1 means the input has no more elements, and any other index not listed is
            // rejected with UnknownFieldException.
            when (i) {
                0 -> {
                    authenticated = s.decodeBooleanElement(descriptor, 0)
                    mask = mask or 1
                }
                1 -> {
                    email = s.decodeNullableSerializableElement(descriptor, 1, String.serializer(), email)
                    mask = mask or 2
                }
                -1 -> active = false
                else -> throw UnknownFieldException(i)
            }
        }
        s.endStructure(descriptor)
        return UserResponse(authenticated, email)
    }
    override fun serialize(encoder: Encoder, value: UserResponse) {
        val v = value
        val s = encoder.beginStructure(descriptor)
        // Example: with Json's default settings, UserResponse(false, null) encodes as an empty
        // object, while UserResponse(true, null) writes only authenticated.
        if (s.shouldEncodeElementDefault(descriptor, 0) || v.authenticated) s.encodeBooleanElement(descriptor, 0, v.authenticated)
        if (s.shouldEncodeElementDefault(descriptor, 1) || v.email != null) s.encodeNullableSerializableElement(descriptor, 1, String.serializer(), v.email)
        s.endStructure(descriptor)
    }
}
