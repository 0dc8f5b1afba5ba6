/*
 * One callable action whose behaviour is chosen by variant: it writes a string preference, or
 * fills a Ktor request with a raw multipart body or a JSON folder-creation body.
 */
package app.drive

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import folder.CreateItemBody
import json.AppJsonFormat
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

class DriveFolderRequestAction(private val name: String, val variant: Int, private val value: String?) : (Any?) -> Any {
    override operator fun invoke(it: Any?): Any = when (variant) {
        // Variant 0 stores value under key name; a null value throws.
        0 -> (it as MutablePreferences).set(stringPreferencesKey(name), value!!)
        1 -> (it as HttpRequestBuilder).run {
            // name is used as the boundary in the content type, and value is sent unchanged as the
            // body.
            contentType(ContentType.parse("multipart/related; boundary=" + name))
            setBody(value)
        }
        else -> (it as HttpRequestBuilder).run {
            contentType(ContentType.Application.Json)
            setBody(
                AppJsonFormat.json.encodeToString(
                    CreateItemBody.serializer(),
                    CreateItemBody(name, "application/vnd.google-apps.folder", listOf(value!!)),
                )
            )
        }
    }
}
