package app.editor

/** Editor text together with its revision and an optional cursor (the anchor it is shown at). */
data class EditorText(val cursor: Int?, val value: String, val revision: Long) {
    val anchor: Int? get() = cursor
}
