package app.editor

/** The side panel's texts together with their revision. */
data class SidePanelTexts(val inspiration: String, val draft: String, val bin: String, val revision: Long)
