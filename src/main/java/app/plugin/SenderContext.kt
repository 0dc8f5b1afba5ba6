/*
 * Pairs an HTTP send sender with a coroutine scope whose context is the one given at construction.
 */
package app.plugin

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.CoroutineContext

import app.http.HttpSendSender

class SenderContext(val sender: HttpSendSender, context: CoroutineContext) : CoroutineScope {
    private val context: CoroutineContext = context
    override val coroutineContext: CoroutineContext
        get() = context
}
