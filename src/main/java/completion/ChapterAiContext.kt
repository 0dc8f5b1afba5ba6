package completion

import kotlinx.serialization.Serializable

/** A chapter as a generation request carries it: its title and text (StartBody's chapter lists). */
@Serializable
data class ChapterAiContext(val title: String, val text: String)
