/*
 * Picks one of several unrelated single-argument actions by an integer kind, casts the untyped
 * argument to the type that branch expects and returns its result as Any?. Some kinds turn a
 * prepared text-field selection into a DeleteSurroundingTextCommand or build a scroller position.
 * Others add style ranges for links, list text-processing activities, test single characters,
 * configure OkHttp and Ktor clients, or narrow a coroutine context element to a dispatcher. An
 * argument of the wrong type for the kind throws ClassCastException. Instances hold only the
 * immutable kind, so calls share no state.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package app.plugin

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.text.TextFieldScrollerPosition
import androidx.compose.foundation.text.selection.TextFieldPreparedSelection
import androidx.compose.runtime.snapshots.SnapshotIdSet
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.input.DeleteSurroundingTextCommand
import io.ktor.client.plugins.HttpTimeoutConfig
import io.ktor.client.plugins.SaveBodyPluginConfig
import io.ktor.client.plugins.api.ClientPluginBuilder
import io.ktor.util.logging.KtorSimpleLogger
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
            // Deletes forward from the selection end to the next word boundary, or yields null
            // when there is none; for example, end 4 and boundary 9 give
            // DeleteSurroundingTextCommand(0, 5).
            0 -> {
                val result = param as TextFieldPreparedSelection
                // The lower 32 bits of the packed value are subtracted from the reported position.
                result.getNextWordOffset()?.let { baseline -> DeleteSurroundingTextCommand(0, baseline.toInt() - result.selection.end) }
            }
            // Deletes backward from the selection end to the line start; end 12 and line start 5
            // remove 7 characters before the cursor and none after.
            1 -> {
                val result = param as TextFieldPreparedSelection
                result.getLineStartByOffset()?.let { baseline -> DeleteSurroundingTextCommand(result.selection.end - baseline.toInt(), 0) }
            }
            // Deletes forward from the selection end up to the line end, or yields null when no
            // line end is returned.
            2 -> {
                val result = param as TextFieldPreparedSelection
                result.getLineEndByOffset()?.let { baseline -> DeleteSurroundingTextCommand(0, baseline.toInt() - result.selection.end) }
            }
            3 -> {
                // The list must hold the initial offset as a Float first and the orientation flag
                // as a Boolean second; a shorter list throws on destructuring.
                val (offset, isVertical) = param as List<*>
                TextFieldScrollerPosition(
                    if (isVertical as Boolean) Orientation.Vertical else Orientation.Horizontal,
                    offset as Float,
                )
            }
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
                    // The original range stays first, so the link annotation is kept next to the
                    // new style range.
                    listOf(span, AnnotatedString.Range(linkStyle, span.start, span.end))
                } else {
                    // Non-link ranges, and links with no styles set, pass through as a one-element
                    // list.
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
                // Lists activities that can handle a PROCESS_TEXT intent for plain text, keeping
                // only those this app may start.
                packageManager
                    .queryIntentActivities(intent, 0)
                    .filter {
                        // Order matters: the app's own activities are kept even when not exported,
                        // and other activities need to be exported and, if they declare a
                        // permission, need that permission granted.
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
            // Accepts the separator letter in either case.
            11 -> {
                val char = param as Char
                char == 'T' || char == 't'
            }
            12 -> (param as Char) == ':'
            13 -> (param as Char) == ':'
            // Only ASCII digits match, not other Unicode digits.
            14 -> (param as Char) in '0'..'9'
            16 -> {
                param as SnapshotIdSet
                Unit
            }
            // Turns off both HTTP and HTTPS-to-HTTP redirect following and keeps retries on
            // connection failure; the builder from the last call is the result.
            17 -> {
                val request = param as OkHttpClient.Builder
                request.followRedirects(false)
                request.followSslRedirects(false)
                request.retryOnConnectionFailure(true)
            }
            18 -> {
                param as OkHttpClient
                Unit
            }
            // Yields the element when it is a dispatcher and null for any other context element.
            19 -> (param as CoroutineContext.Element) as? CoroutineDispatcher
            // Only logs a deprecation warning under the plugin's logger name; a config of another
            // type throws on the cast.
            23 -> {
                with(param as ClientPluginBuilder<*>) {
                    pluginConfig as SaveBodyPluginConfig
                    KtorSimpleLogger("io.ktor.client.plugins.SaveBody").warn(
                        "The SaveBodyPlugin plugin is deprecated and can be safely removed. Request bodies are now saved " +
                            "in memory by default for all non-streaming responses.",
                    )
                }
                Unit
            }
            else ->
                with(param as HttpTimeoutConfig) {
                    // Requests and socket reads may take 10 minutes.
                    val timeout = 600000L
                    // Every kind not matched above reaches this branch and expects an
                    // HttpTimeoutConfig; only request and socket timeouts are set, so the connect
                    // timeout keeps its existing value.
                    requestTimeoutMillis = timeout
                    socketTimeoutMillis = timeout
                }
        }
}
