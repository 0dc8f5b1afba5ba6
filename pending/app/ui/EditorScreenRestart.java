/*
 * Captures the thirteen values of one SyncStatusKt.showEditorScreen call in final fields so that
 * invoke can repeat that call later. The constructor copies each value into a field, and invoke
 * reads them back in the same positional order, adds the b1.u_2 it receives and a value from
 * b1.b_2.x, and returns n9.z_2.a. The fields are never reassigned, so every invoke passes the same
 * captured values.
 */
package app.ui;

import core.model.BookSaveState;
import kotlin.jvm.functions.Function0;

/**
 * Replays one SyncStatusKt.showEditorScreen call.
 */
public final class EditorScreenRestart implements ba.d_2 {
    public final String title;
    public final BookSaveState state;
    public final boolean enabled;
    public final boolean visible;
    public final String hint;
    public final Function0 onLoginClick;
    public final Function0 onChaptersClick;
    public final Function0 onBooksClick;
    public final Function0 onNotesClick;
    public final Function0 onAccountClick;
    public final Function0 onSettingsClick;
    public final Function0 onLogoutClick;
    public final Function0 onSaveClick;

    public EditorScreenRestart(String title, BookSaveState state, boolean enabled, boolean visible, String hint, Function0 onLoginClick, Function0 onChaptersClick, Function0 onBooksClick, Function0 onNotesClick, Function0 onAccountClick, Function0 onSettingsClick, Function0 onLogoutClick, Function0 onSaveClick, int flags) {
        this.title = title;
        this.state = state;
        this.enabled = enabled;
        this.visible = visible;
        this.hint = hint;
        this.onLoginClick = onLoginClick;
        this.onChaptersClick = onChaptersClick;
        this.onBooksClick = onBooksClick;
        this.onNotesClick = onNotesClick;
        this.onAccountClick = onAccountClick;
        this.onSettingsClick = onSettingsClick;
        this.onLogoutClick = onLogoutClick;
        this.onSaveClick = onSaveClick;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        // o must be a b1.u_2 or this cast throws ClassCastException. The cast and getClass() on o1
        // also throw unless o1 is a non-null Integer, though its value is never read.
        b1.u_2 composer = (b1.u_2) o;
        ((Integer) o1).getClass();
        // The constant is 0x30000001: the lowest bit plus bits 28 and 29.
        int changed = b1.b_2.x(805306369);
        // The eight callbacks are all Function0 and go in positional order, so swapping two
        // compiles but swaps their roles.
        SyncStatusKt.showEditorScreen(this.title, this.state, this.enabled, this.visible, this.hint, this.onLoginClick, this.onChaptersClick, this.onBooksClick, this.onNotesClick, this.onAccountClick, this.onSettingsClick, this.onLogoutClick, this.onSaveClick, composer, changed);
        // Every call returns the same n9.z_2.a, whatever was drawn.
        return n9.z_2.a;
    }
}
