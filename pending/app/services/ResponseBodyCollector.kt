/*
 * Maps each provider context emitted upstream to at most one streamed response item and forwards
 * that item downstream. For a Flow target read with the default charset, it resolves a
 * deserializer from the context's serializers module and wraps a ChunkedStream and a
 * ChatTransformer in a KItem. Every other combination forwards null.
 */
package app.services

import app.charset.ChatTransformer
import app.charset.DefaultCharset
import app.compose.state.ChunkedStream
import app.http.ResponseTransformer
import app.item.KItem
import app.provider.ProviderContext
import app.serialization.serializerFor
import app.types.TypeInfo
import app.types.clearType
import kotlinx.coroutines.flow.Flow
import java.nio.charset.Charset

/**
 * Turns each provider context into one item for the downstream collector.
 */
class ResponseBodyCollector(
    private val downstream: kotlinx.coroutines.flow.FlowCollector<KItem?>,
    private val responseFormat: ResponseTransformer<Any?>,
    private val charset: Charset,
    private val targetType: TypeInfo,
    private val responseBody: Any?
) : kotlinx.coroutines.flow.FlowCollector<ProviderContext> {


    override suspend fun emit(value: ProviderContext) {
        // Only a Flow written with the default charset gets a streamed body; otherwise null is passed on
        val span = if (charset == DefaultCharset && targetType.type == Flow::class)
        {
            // The deserializer is looked up for the cleared type, not for the Flow type itself.
            val type = targetType.clearType()


            // serializerFor runs on every emit, and nothing is cached between contexts.
            val deserializer = value.format.serializersModule.serializerFor(type)
            // Both parts use the same charset, and responseBody is handed to the stream as given.
            val body = KItem(ChunkedStream(value, responseBody, deserializer, charset), ChatTransformer(responseFormat, charset))
            body

        } else {
            null
        }

        // Null is emitted too, so downstream gets exactly one value per context.
        downstream.emit(span)
    }

}
