/*
 * Captures title, message, dismissible flag, confirm callback and changed bits for one RevisionRow
 * call. It repeats that call with the Composer handed to invoke, so the row can be drawn again
 * with the values it last had.
 */
package app.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

/**
 * Replays one RevisionRow call. Every mode draws it with the same arguments.
 */
public final class RevisionRowRestart implements Function2 {
    public final int mode;
    public final String title;
    public final String message;
    public final boolean dismissible;
    public final Function0 onConfirm;
    public final int changedBits;

    /**
     * Constructor order is title, message, dismissible, onConfirm, changed bits, then mode. mode
     * comes last here even though it is stored first.
     */
    public RevisionRowRestart(String title, String message, boolean dismissible, Function0 onConfirm, int changedBits, int mode) {
        this.mode = mode;
        this.title = title;
        this.message = message;
        this.dismissible = dismissible;
        this.onConfirm = onConfirm;
        this.changedBits = changedBits;
    }

    @Override
    public final Object invoke(Object input, Object changed) {
        switch (mode) {
            case 0: {
                // Both branches cast the first argument to Composer and require the second to be a
                // non-null Integer. A wrong argument throws before RevisionRow runs.
                Composer composer = (Composer) input;
                ((Integer) changed).getClass();
                // changedBits | 1 always sets bit 0. For example, 8 becomes 9.
                int flags = RecomposeScopeImplKt.updateChangedFlags(changedBits | 1);
                UiKitKt.RevisionRow(title, message, dismissible, onConfirm, composer, flags);
                break;
            }
            default:
                Composer composer = (Composer) input;
                ((Integer) changed).getClass();
                int flags = RecomposeScopeImplKt.updateChangedFlags(changedBits | 1);
                UiKitKt.RevisionRow(title, message, dismissible, onConfirm, composer, flags);
                break;
        }
        return Unit.INSTANCE;
    }
}
