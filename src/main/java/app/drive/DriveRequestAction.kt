/*
 * Dispatches on variant to one small edit: removing a string preference, setting a Compose content
 * description, filling a Ktor request with a plain-text or JSON body, or copying an
 * EndpointLlmConfig with one field replaced. The argument passed to invoke must match the
 * variant's expected type, or the cast throws ClassCastException.
 */
package app.drive

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import folder.CreateFolderBody
import folder.DriveClient
import folder.OneDriveRenameBody
import folder.RenameBody
import json.AppJsonFormat
import app.llm.EndpointLlmConfig
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.withCharset

class DriveRequestAction(private val value: String?, val variant: Int) : (Any?) -> Any {
    /**
     * Ignores api and fixes variant 7, the OneDrive rename body.
     */
    constructor(api: DriveClient, value: String?) : this(value, 7)

    override operator fun invoke(it: Any?): Any = when (variant) {
        0 -> {
            (it as MutablePreferences).remove(stringPreferencesKey(value!!))
            // remove returns the old value, which may be null, while invoke must return a non-null
            // Any, so Unit is returned instead.
            Unit
        }
        // Variants 1 and 2 behave alike: value becomes the node's sole content description.
        1 -> (it as SemanticsPropertyReceiver).set(
            SemanticsProperties.ContentDescription,
            listOf(value!!)
        )
        2 -> (it as SemanticsPropertyReceiver).set(
            SemanticsProperties.ContentDescription,
            listOf(value!!)
        )
        // Variants 3, 5 and 6 share one body: value sent as UTF-8 plain text.
        3 -> (it as HttpRequestBuilder).run {
            contentType(ContentType.Text.Plain.withCharset(Charsets.UTF_8))
            setBody(value)
        }
        4 -> (it as HttpRequestBuilder).run {
            contentType(ContentType.Application.Json)
            setBody(
                AppJsonFormat.json.encodeToString(
                    RenameBody.serializer(),
                    RenameBody(value!!)
                )
            )
        }
        5 -> (it as HttpRequestBuilder).run {
            contentType(ContentType.Text.Plain.withCharset(Charsets.UTF_8))
            setBody(value)
        }
        6 -> (it as HttpRequestBuilder).run {
            contentType(ContentType.Text.Plain.withCharset(Charsets.UTF_8))
            setBody(value)
        }
        7 -> (it as HttpRequestBuilder).run {
            // Appends .txt unless the name already ends with it in any case, so "notes" becomes
            // "notes.txt" while "A.TXT" stays as is.
            val name = if (value!!.endsWith(".txt", ignoreCase = true)) value else "$value.txt"
            contentType(ContentType.Application.Json)
            setBody(
                AppJsonFormat.json.encodeToString(
                    OneDriveRenameBody.serializer(),
                    OneDriveRenameBody(name)
                )
            )
        }
        8 -> (it as HttpRequestBuilder).run {
            contentType(ContentType.Application.Json)
            setBody(
                AppJsonFormat.json.encodeToString(
                    CreateFolderBody.serializer(),
                    CreateFolderBody(value!!)
                )
            )
        }
        // Variants 9, 10 and any other number each replace a single EndpointLlmConfig field; null is
        // stored as empty.
        9 -> (it as EndpointLlmConfig).copy(
            apiKey = value.orEmpty(),
        )
        10 -> (it as EndpointLlmConfig).copy(
            baseUrl = value.orEmpty(),
        )
        else -> (it as EndpointLlmConfig).copy(
            model = value.orEmpty(),
        )
    }
}
