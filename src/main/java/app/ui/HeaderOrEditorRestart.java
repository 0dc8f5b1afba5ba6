/*
 * Calls one of two composables again with stored arguments when invoked with a Composer: kind 0
 * calls AiHeader, and any other kind calls EditorScreen. owner, name and action are stored untyped
 * and cast per branch. enabled goes unchanged to both, and flags reach updateChangedFlags with the
 * lowest bit set.
 */
package app.ui;

import app.editor.BookEditor;
import completion.AiUiState;
import completion.CompletionViewModel;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * kind decides the types behind owner, name and action: 0 expects AiUiState, String and Function0;
 * others expect BookEditor, CompletionViewModel and Modifier. A mismatch throws ClassCastException.
 */
public final class HeaderOrEditorRestart implements Function2 {
    public final int kind;
    public final boolean enabled;
    public final int flags;
    public final Object owner;
    public final Object name;
    public final Object action;

    /**
     * Callers pass kind last and flags before it; both are int, so swapping them compiles.
     */
    public HeaderOrEditorRestart(Object owner, Object name, boolean enabled, Object action, int flags, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.name = name;
        this.enabled = enabled;
        this.action = action;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        // Any kind other than 0 takes the EditorScreen branch, not only 1.
        switch (this.kind) {
            case 0:
                {
                    AiUiState owner = (AiUiState) this.owner;
                    String name = (String) this.name;
                    Function0 action = (Function0) this.action;
                    // The second argument is cast to Integer and discarded, so a non-Integer
                    // throws here.
                    Composer composer = (Composer) o;
                    ((Integer) o1).intValue();
                    // OR with 1 sets the lowest bit and keeps the rest.
                    int changed = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
                    // AiHeader gets the state, the name string, enabled and the action, in the
                    // constructor's order.
                    AiPanelKt.AiHeader(owner, name, this.enabled, action, composer, changed);
                    break;
                }
            default:
                {
                    BookEditor owner = (BookEditor) this.owner;
                    CompletionViewModel name = (CompletionViewModel) this.name;
                    Modifier action = (Modifier) this.action;
                    Composer composer = (Composer) o;
                    ((Integer) o1).getClass();
                    // For example, flags 2 becomes 3 before updateChangedFlags, the same as in
                    // case 0.
                    int changed = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
                    EditorScreenKt.EditorScreen(owner, name, this.enabled, action, composer, changed);
                    break;
                }
        }
        // Both branches return Unit; nothing from the composables is passed back.
        return Unit.INSTANCE;
    }
}
