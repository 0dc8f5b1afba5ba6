// Stand-in for androidx.activity.compose.setContent (the AAR is not reachable): the composition
// is hosted in Compose desktop's headless ImageComposeScene, one scene per activity.
package androidx.activity.compose

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionContext
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.platform.LocalPlatformWindowInsets
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.PlatformInsets
import androidx.compose.ui.platform.PlatformWindowInsets
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.unit.Density
import java.util.WeakHashMap
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher

/** Holds each activity's scene, so tests and the start command can render and drive it. */
object ComposeHost {
    var width = 720
    var height = 1440
    var density = 2f
    private val scenes = WeakHashMap<ComponentActivity, ImageComposeScene>()

    fun sceneOf(activity: ComponentActivity): ImageComposeScene? = scenes[activity]

    /** The soft keyboard's height in pixels, 0 while it is hidden (a test shows it as a tap into a field would). */
    var keyboardHeight by mutableIntStateOf(0)

    internal fun host(activity: ComponentActivity, content: @Composable () -> Unit) {
        val existing = scenes[activity]
        if (existing != null) {
            existing.setContent(content)
        } else {
            scenes[activity] = ImageComposeScene(width, height, Density(density), MainThread, content = content)
        }
    }
}

/** Where the scene's effects run, as on a device: on the main thread, at once when already there. */
private object MainThread : CoroutineDispatcher() {
    override fun isDispatchNeeded(context: CoroutineContext) = Looper.myLooper() != Looper.getMainLooper()
    override fun dispatch(context: CoroutineContext, block: Runnable) { Handler(Looper.getMainLooper()).post(block) }
}

@Suppress("UNUSED_PARAMETER")
@OptIn(InternalComposeUiApi::class)
fun ComponentActivity.setContent(parent: CompositionContext? = null, content: @Composable () -> Unit) {
    // The parent argument is dropped: the library's setContent composes under a given parent
    // context, while this one always starts a root composition in the scene.
    ComposeHost.host(this) { CompositionLocalProvider(LocalUriHandler provides ActivityUriHandler(this), LocalPlatformWindowInsets provides SoftKeyboard, content = content) }
}

/** As on a device (AndroidUriHandler): a link opens in the browser, an ACTION_VIEW activity. */
private class ActivityUriHandler(private val activity: ComponentActivity) : UriHandler {
    override fun openUri(uri: String) = activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
}

/** The device's window insets: only the soft keyboard ([ComposeHost.keyboardHeight]) takes room. */
@OptIn(InternalComposeUiApi::class)
private object SoftKeyboard : PlatformWindowInsets {
    override val ime: PlatformInsets = PlatformInsets({ 0 }, { 0 }, { 0 }, { ComposeHost.keyboardHeight })
}
