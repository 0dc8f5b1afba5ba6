package app.plugin

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import io.ktor.client.plugins.HttpTimeoutConfig
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import okhttp3.OkHttpClient

/**
 * Single-argument function whose body is chosen by [kind]; any kind from 29 up sets up the model
 * client's timeouts.
 */
class DispatchFunction(
    @JvmField val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(param: Any?): Any? =
        when (kind) {
            4 -> {
                val span = param as AnnotatedString.Range<*>
                // The span is doubled only when its link styles set at least one style. The added
                // span covers the same start and end with that style, or with a fresh SpanStyle()
                // when the style is null.
                if (span.item is LinkAnnotation &&
                    ((span.item as LinkAnnotation).styles?.let { style ->
                        style.style != null ||
                            style.focusedStyle != null ||
                            style.hoveredStyle != null ||
                            style.pressedStyle != null
                    } == true)
                ) {
                    val linkStyle = (
                        (span.item as LinkAnnotation).styles?.style
                            ?: SpanStyle()
                    )
                    listOf(span, AnnotatedString.Range(linkStyle, span.start, span.end))
                } else {
                    listOf(span)
                }
            }
            6 -> {
                val context = param as Context
                val packageManager = context.packageManager
                val intent =
                    Intent()
                        .setAction("android.intent.action.PROCESS_TEXT")
                        .setType("text/plain")
                packageManager
                    .queryIntentActivities(intent, 0)
                    .filter {
                        // The own-package test must come first so this app's own activities are
                        // kept even when not exported. Other non-exported ones are dropped, and
                        // permission-protected ones stay only if that permission is granted.
                        when {
                            context.packageName == it.activityInfo.packageName -> true
                            it.activityInfo.exported == false -> false
                            it.activityInfo.permission != null ->
                                context.checkSelfPermission(it.activityInfo.permission) ==
                                    PackageManager.PERMISSION_GRANTED
                            else -> true
                        }
                    }
            }
            8 -> param
            9 -> (param as Char) == '-'
            10 -> (param as Char) == '-'
            11 -> {
                val char = param as Char
                char == 'T' || char == 't'
            }
            12 -> (param as Char) == ':'
            13 -> (param as Char) == ':'
            14 -> (param as Char) in '0'..'9'
            17 -> {
                val request = param as OkHttpClient.Builder
                request.followRedirects(false)
                request.followSslRedirects(false)
                request.retryOnConnectionFailure(true)
            }
            19 -> (param as CoroutineContext.Element) as? CoroutineDispatcher
            else ->
                with(param as HttpTimeoutConfig) {
                    // Requests and socket reads may take 10 minutes.
                    val timeout = 600000L
                    requestTimeoutMillis = timeout
                    socketTimeoutMillis = timeout
                }
        }
}
