// Stand-in for androidx.browser's Custom Tabs (not served here). The "browser" loads the page
// with a plain HTTP client that keeps cookies (data.Hosts maps the placeholder hosts), follows
// the server's redirects and, when they lead to an app URI (pelnenex://…), hands that URI to the
// app as a VIEW intent on the main thread, as a browser would. A page that leads nowhere is left
// open: the user closes it.
package androidx.browser.customtabs

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import java.net.CookieManager
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse

class CustomTabsIntent private constructor(val intent: Intent) {
    class Builder {
        fun build() = CustomTabsIntent(Intent(Intent.ACTION_VIEW))
    }

    fun launchUrl(context: Context, url: Uri) {
        Thread {
            var next = URI(data.Hosts.resolve(url.toString()))
            // At most ten requests are made; a failed request, a reply without Location, or a
            // tenth hop still on the web ends silently with nothing shown, where a real browser
            // would display the page.
            repeat(10) {
                val reply = runCatching {
                    browser.send(HttpRequest.newBuilder(next).GET().build(), HttpResponse.BodyHandlers.discarding())
                }.getOrNull() ?: return@Thread
                val location = reply.headers().firstValue("Location").orElse(null) ?: return@Thread
                next = next.resolve(location)
                if (next.scheme != "http" && next.scheme != "https") {
                    val view = Intent(intent).setData(Uri.parse(next.toString())).addCategory(Intent.CATEGORY_BROWSABLE)
                    Handler(Looper.getMainLooper()).post { context.startActivity(view.setPackage(context.packageName)) }
                    return@Thread
                }
                next = URI(data.Hosts.resolve(next.toString()))
            }
        }.start()
    }

    private companion object {
        val browser: HttpClient = HttpClient.newBuilder().cookieHandler(CookieManager()).followRedirects(HttpClient.Redirect.NEVER).build()
    }
}
