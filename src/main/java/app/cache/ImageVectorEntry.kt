package app.cache

import androidx.compose.ui.graphics.vector.ImageVector as g_2

/**
 * Cache entry pairing a loaded vector image with the configuration flags it was loaded under.
 */
data class ImageVectorEntry(
    val imageVector: g_2,
    val configFlags: Int,
)
