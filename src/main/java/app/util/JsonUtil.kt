package app.util

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/** The string value of [key], or null when it is absent, null or not a primitive. */
fun JsonObject.getString(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull
