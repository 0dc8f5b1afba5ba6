package app.ui;

import app.compose.state.Composer;
import app.compose.state.b_2;
import ba.d_2;
import n1.Modifier;
import n9.Unit;

/**
 * Holds the arguments for ColoredBackground so it can be run again later with only a Composer and
 * an Integer.
 */
public final class SessionRunner implements d_2 {
    public final boolean enabled;
    public final long timeoutMillis;
    public final Modifier scope;
    public final int changedBits;

    public SessionRunner(boolean enabled, long timeoutMillis, Modifier scope, int changedBits) {
        this.enabled = enabled;
        this.timeoutMillis = timeoutMillis;
        this.scope = scope;
        this.changedBits = changedBits;
    }

    @Override
    public final Object invoke(Object input, Object changed) {
        Composer composer = (Composer) input;
        ((Integer) changed).getClass();
        int flags = b_2.updateChangedFlags(changedBits | 1);
        EditorScreenKt.ColoredBackground(enabled, timeoutMillis, scope, composer, flags);
        return Unit.INSTANCE;
    }
}
