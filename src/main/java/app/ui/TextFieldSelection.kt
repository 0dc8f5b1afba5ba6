package app.ui

import androidx.compose.foundation.text.input.TextFieldState

/** The field's selection as a boxed TextRange, for Java callers (ValueAction). */
fun selectionOf(state: TextFieldState): Any = state.selection
