package app.ui

import app.api.ApiException
import json.AppJsonFormat
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** The text to show for a server error: its `error` field, or the status when it has none. */
fun errorMessage(error: ApiException): String =
    runCatching { AppJsonFormat.decode(error.body).jsonObject["error"]?.jsonPrimitive?.content }.getOrNull()
        ?: "PelneNex answered ${error.status.value} ${error.status.description}."
