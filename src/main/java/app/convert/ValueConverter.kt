@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package app.convert

import androidx.compose.runtime.saveable.Saver
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextLinkStylesSaver
import io.ktor.client.plugins.HttpTimeoutConfig
import io.ktor.client.plugins.contentnegotiation.ContentNegotiationConfig
import io.ktor.client.plugins.contentnegotiation.JsonContentTypeMatcher
import io.ktor.http.ContentType
import io.ktor.http.ContentTypeMatcher
import io.ktor.http.HttpMethod
import io.ktor.serialization.kotlinx.KotlinxSerializationConverter
import io.ktor.serialization.kotlinx.json.DefaultJson
import kotlin.reflect.KClass
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.serializerOrNull

/**
 * Shared function body; [kind] selects which conversion runs: 8 and 9 set up the app server's
 * client (JSON content negotiation; timeouts), 10 is the app's JSON format (json.AppJsonFormat).
 */
@OptIn(InternalSerializationApi::class)
class ValueConverter(val kind: Int) : (Any?) -> Any? {

    override operator fun invoke(arg: Any?): Any? {
        return when (kind) {
            0 -> {
                // Branch 0 expects [url, styles]. The url must be non-null or the `!!` below
                // throws, while styles may be absent.
                val fields: List<Any?> = arg as List<Any?>
                val raw0: Any? = fields[0]
                val rawUrl: String? = raw0 as String?
                val urlStr: String = rawUrl!!
                val rawStyles: Any? = fields[1]
                val stylesSaver: Saver<TextLinkStyles, Any> = TextLinkStylesSaver
                // a stored false stands for a missing value
                val styles: TextLinkStyles? = if (rawStyles == false || rawStyles == null) null else
                    stylesSaver.restore(rawStyles) as TextLinkStyles?
                LinkAnnotation.Url(urlStr, styles)
            }

            // Branches 6 and 7 ignore their argument.
            6 -> Unit
            7 -> Unit
            8 -> {
                val receiver: ContentNegotiationConfig = arg as ContentNegotiationConfig
                val json: Json = DefaultJson
                val contentType: ContentType = ContentType.Application.Json
                val converter = KotlinxSerializationConverter(json)
                // The matcher is JsonContentTypeMatcher for JSON. Otherwise it matches that content
                // type.
                val matcher: ContentTypeMatcher = if (contentType.match(ContentType.Application.Json)) JsonContentTypeMatcher else
                    object : ContentTypeMatcher { override fun contains(type: ContentType) = type.match(contentType) }
                // Each call appends one more entry, so running this twice registers the converter
                // twice.
                receiver.register(contentType, converter, matcher) {}
                return Unit
            }

            9 -> {
                val receiver: HttpTimeoutConfig = arg as HttpTimeoutConfig
                // Requests may take 30 s; connecting 10 s.
                receiver.requestTimeoutMillis = 30000L
                val timeoutMillis: Long = 10000L
                receiver.connectTimeoutMillis = timeoutMillis
                return Unit
            }

            10 -> {
                val receiver: JsonBuilder = arg as JsonBuilder
                // Sets all three flags, whereas the else branch sets only ignoreUnknownKeys.
                receiver.ignoreUnknownKeys = true
                receiver.encodeDefaults = true
                receiver.explicitNulls = false
                return Unit
            }

            11 -> {
                val text: CharSequence = arg as CharSequence
                return text.length
            }

            12 -> {
                val data: HttpMethod = arg as HttpMethod
                return data.value.length
            }

            // Tries serializerOrNull first. It falls back to a PolymorphicSerializer only for an
            // interface, and otherwise returns null.
            13 -> {
                val content: KClass<Any> = arg as KClass<Any>
                var serializer: KSerializer<Any>? = content.serializerOrNull()
                if (serializer == null) {
                    if (!content.java.isInterface) {
                        return null
                    }
                    serializer = PolymorphicSerializer(content)
                }
                return serializer
            }

            14 -> {
                val contentx: KClass<Any> = arg as KClass<Any>
                var bundle: KSerializer<Any>? = contentx.serializerOrNull()
                if (bundle == null) {
                    bundle = if (contentx.java.isInterface) PolymorphicSerializer(contentx) else null
                }
                // Uses the same lookup as branch 13, then makes the result nullable. Null is
                // returned when nothing was found.
                return if (bundle != null) bundle.nullable else null
            }

            else -> {
                val receiver: JsonBuilder = arg as JsonBuilder
                receiver.ignoreUnknownKeys = true
                Unit
            }
        }
    }
}
