/*
 * Streams an HTTP resource to disk on the IO dispatcher while publishing its state on the engine.
 * downloadingFile and activeConnection stay set for the whole transfer and are cleared in finally.
 * cancelRequested is reset on entry and checked after each read, so another caller can stop the
 * loop. Any failure deletes the partial file and rethrows the exception.
 */
package app.drive

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads [url] into the models directory as [fileName]. Bytes go to a `.part` file first and are
 * renamed into place once the transfer completes, so a broken download never looks like a model.
 * [onProgress] gets (bytes so far, total bytes), at most every 100 ms.
 */
internal suspend fun OnDeviceLlm.download(
    fileName: String,
    url: String,
    token: String?,
    onProgress: (Long, Long) -> Unit
) = withContext(Dispatchers.IO) {
    downloadingFile = fileName
    // Reset here so a cancel left over from an earlier download does not stop this one.
    cancelRequested = false
    val target = File(modelsDir(), fileName)
    val partial = File(modelsDir(), "$fileName.part")
    var connection: HttpURLConnection? = null
    try {
        connection = URL(url).openConnection() as HttpURLConnection
        connection.instanceFollowRedirects = true
        connection.connectTimeout = 30000
        connection.readTimeout = 60000
        if (!token.isNullOrEmpty()) {
            connection.setRequestProperty("Authorization", "Bearer $token")
        }
        // Kept on the engine so the open connection can be reached while the transfer runs;
        // cleared in finally.
        activeConnection = connection
        // Reading responseCode sends the request and waits for the status. Redirects are followed
        // first, so the code checked is the final one.
        val responseCode = connection.responseCode
        // check throws IllegalStateException with this lazily built message. 401 and 403 get the
        // token hint, while 404, for example, gives "The download failed (HTTP 404)."
        check(responseCode in 200 until 300) {
            if (responseCode == 401 || responseCode == 403) {
                "The model repository refused the download (HTTP $responseCode). " +
                    "Gated models need a Hugging Face token with the licence accepted."
            } else {
                "The download failed (HTTP $responseCode)."
            }
        }
        // contentLengthLong is -1 when the server sends no length, and that value goes to
        // onProgress unchanged.
        val total = connection.contentLengthLong
        connection.inputStream.use { input ->
            FileOutputStream(partial).use { output ->
                val buffer = ByteArray(65536)
                var written = 0L
                var lastReport = 0L
                while (true) {
                    val read = input.read(buffer)
                    if (read == -1) break
                    // Checked only after a read returns, so a cancel takes effect within one 64
                    // KiB buffer, or once a blocked read returns or times out after 60 s.
                    if (cancelRequested) throw IllegalStateException("cancelled")
                    output.write(buffer, 0, read)
                    written += read
                    val now = System.currentTimeMillis()
                    // lastReport starts at 0, so the first chunk is always reported and later ones
                    // at most every 100 ms.
                    if (now - lastReport >= 100L) {
                        onProgress(written, total)
                        lastReport = now
                    }
                }
            }
        }
        // Any existing model with the same name is removed before the rename puts the new file in
        // its place.
        if (target.exists()) {
            target.delete()
        }
        if (!partial.renameTo(target)) {
            throw IllegalStateException("The download could not be finalised.")
        }
        // Uses the file size for both values, so the caller sees completion even when total was
        // -1.
        onProgress(target.length(), target.length())
    } catch (e: Exception) {
        // This also runs on cancellation; the exception is rethrown afterwards so the caller still
        // sees it.
        partial.delete()
        // A cancelled download is expected, not worth an error log.
        if (!cancelRequested) {
            Log.e("PelneNexLlm", "download failed for $fileName", e)
        }
        throw e
    } finally {
        connection?.disconnect()
        activeConnection = null
        downloadingFile = null
    }
}
