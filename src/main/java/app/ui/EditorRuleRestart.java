/*
 * Replays the stored arguments through EditorScreenKt.EditorRule on each invocation, passing
 * changedBits adjusted by updateChangedFlags.
 */
package app.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Holds the arguments for EditorRule so it can be run again later with only a Composer and
 * an Integer.
 */
public final class EditorRuleRestart implements Function2 {
    public final boolean enabled;
    public final long timeoutMillis;
    public final Modifier scope;
    public final int changedBits;

    public EditorRuleRestart(boolean enabled, long timeoutMillis, Modifier scope, int changedBits) {
        this.enabled = enabled;
        this.timeoutMillis = timeoutMillis;
        this.scope = scope;
        this.changedBits = changedBits;
    }

    @Override
    public final Object invoke(Object input, Object changed) {
        Composer composer = (Composer) input;
        ((Integer) changed).getClass();
        // OR-ing 1 sets the lowest bit first, so changedBits 6 becomes 7 and 7 stays 7. The
        // changed Integer is only null-checked above and never read.
        int flags = RecomposeScopeImplKt.updateChangedFlags(changedBits | 1);
        EditorScreenKt.EditorRule(enabled, timeoutMillis, scope, composer, flags);
        return Unit.INSTANCE;
    }
}
