/*
 * Shares one configured kotlinx Json instance across the app. AppJsonFormat delegates StringFormat
 * to it and adds tree parsing, explicit-serializer encode and decode, and reified helpers.
 */
package json

import app.convert.ValueConverter
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.StringFormat
import kotlinx.serialization.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

/**
 * ValueConverter(10) applies the configuration to the Json builder; every AppJsonFormat member
 * uses this single instance.
 */
private val format = Json { ValueConverter(10)(this) }

/**
 * The app's JSON format (defaults written, unknown keys ignored, absent nulls allowed), for what
 * it stores and what it parses by hand.
 */
object AppJsonFormat : StringFormat by format {
    val json: Json get() = format
    val instance: AppJsonFormat get() = this

    /** Parses [text] into a JSON tree. */
    fun decode(text: String): JsonElement = format.parseToJsonElement(text)

    fun <T> decode(text: String, deserializer: DeserializationStrategy<T>): T = format.decodeFromString(deserializer, text)

    fun <T> encode(serializer: SerializationStrategy<T>, value: T): String = format.encodeToString(serializer, value)

    /**
     * Public inline functions are copied into their callers, so they reach the private format only
     * through the public json getter.
     */
    inline fun <reified T> decodeFromString(string: String): T = json.decodeFromString(serializer<T>(), string)

    inline fun <reified T> encodeToString(value: T): String = json.encodeToString(serializer<T>(), value)
}
