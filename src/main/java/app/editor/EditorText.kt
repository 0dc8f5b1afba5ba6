package app.editor

/** Editor text together with its revision and an optional anchor. */
data class EditorText(val value: String, val revision: Long, val anchor: Int?)
