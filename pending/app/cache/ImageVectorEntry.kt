package app.cache

import app.core.g_2

/**
 * Cache entry pairing a loaded vector image with the configuration flags it was loaded under.
 */
data class ImageVectorEntry(
    val imageVector: g_2,
    val configFlags: Int,
)
