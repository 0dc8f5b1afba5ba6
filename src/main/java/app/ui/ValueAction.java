/*
 * Reads a TextFieldState on demand for callers that expect a Function0. Depending on kind, it
 * returns whether the text is empty, the text as a String, or, for any kind outside 0 to 3, its
 * selection from TextFieldSelectionKt.selectionOf.
 */
package app.ui;

import androidx.compose.foundation.text.input.TextFieldState;
import kotlin.jvm.functions.Function0;

public final class ValueAction implements Function0 {
    public final int kind;
    public final TextFieldState source;

    public ValueAction(TextFieldState source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object invoke() {
        // Kinds 0 and 2 match, as do 1 and 3; the source is read on every call, so results follow
        // its current state.
        switch (this.kind) {
            case 0:
                // Compares the length, not the content, so text made only of spaces counts as
                // non-empty.
                return Boolean.valueOf(this.source.getText().length() == 0);
            case 1:
                String text = this.source.getText().toString();
                return text;
            case 2:
                return Boolean.valueOf(this.source.getText().length() == 0);
            case 3:
                String text2 = this.source.getText().toString();
                return text2;
            default:
                return TextFieldSelectionKt.selectionOf(this.source);
        }
    }
}
