package app.cache

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Cache entry pairing a loaded vector image with the configuration flags it was loaded under.
 */
data class ImageVectorEntry(
    val imageVector: ImageVector,
    val configFlags: Int,
)
