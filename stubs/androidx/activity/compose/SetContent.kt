// Stand-in for androidx.activity.compose.setContent (the AAR is not reachable): the composition
// is hosted in Compose desktop's headless ImageComposeScene, one scene per activity.
package androidx.activity.compose

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionContext
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.unit.Density
import java.util.WeakHashMap

/** Holds each activity's scene, so tests and the start command can render and drive it. */
object ComposeHost {
    var width = 720
    var height = 1440
    var density = 2f
    private val scenes = WeakHashMap<ComponentActivity, ImageComposeScene>()

    fun sceneOf(activity: ComponentActivity): ImageComposeScene? = scenes[activity]

    internal fun host(activity: ComponentActivity, content: @Composable () -> Unit) {
        val existing = scenes[activity]
        if (existing != null) {
            existing.setContent(content)
        } else {
            scenes[activity] = ImageComposeScene(width, height, Density(density), content = content)
        }
    }
}

@Suppress("UNUSED_PARAMETER")
fun ComponentActivity.setContent(parent: CompositionContext? = null, content: @Composable () -> Unit) {
    ComposeHost.host(this, content)
}
