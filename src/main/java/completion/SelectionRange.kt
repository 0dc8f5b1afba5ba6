package completion

/** The sentence of a suggestion the writer tapped: [app.editor.TextSelection] (start, end). */
typealias SelectionRange = app.editor.TextSelection
