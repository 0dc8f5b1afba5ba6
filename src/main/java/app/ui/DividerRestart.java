/*
 * Restart callback that runs Dividers.horizontal again with stored arguments whenever it gets a
 * Composer and an Integer. The four-argument constructor takes an explicit mode and the
 * three-argument one fixes mode 0. invoke uses mode to pick which stored int gets its low bit set
 * and goes through updateChangedFlags before the call.
 */
package app.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;

public final class DividerRestart implements Function2 {
    public final int mode;
    public final int codeLength;
    public final long timestamp;
    public final int changedBits;

    public DividerRestart(int codeLength, int changedBits, int mode, long timestamp) {
        this.mode = mode;
        this.codeLength = codeLength;
        this.timestamp = timestamp;
        this.changedBits = changedBits;
    }

    @Override
    public final Object invoke(Object input, Object changed) {
        int mode = this.mode;
        Composer composer = (Composer) input;
        ((Integer) changed).getClass();
        // The changed Integer above is cast and getClass is called on it, so a null fails at once;
        // its value is otherwise unused.
        switch (mode) {
            case 0: {
                // Mode 0 ORs codeLength with 1, not changedBits. It passes changedBits separately
                // as Dividers.horizontal's second argument.
                int flags = RecomposeScopeImplKt.updateChangedFlags(codeLength | 1);
                Dividers.INSTANCE.horizontal(flags, changedBits, timestamp, composer);
                break;
            }
            case 1: {
                // Mode 1 sets the low bit on changedBits and passes codeLength unchanged. For
                // example, changedBits 4 becomes 5 and 5 stays 5 before updateChangedFlags.
                int flags = RecomposeScopeImplKt.updateChangedFlags(changedBits | 1);
                Dividers.INSTANCE.horizontal(codeLength, flags, timestamp, composer);
                break;
            }
            // This branch repeats case 1 exactly, so every mode other than 0 behaves the same.
            default:
                int flags = RecomposeScopeImplKt.updateChangedFlags(changedBits | 1);
                Dividers.INSTANCE.horizontal(codeLength, flags, timestamp, composer);
                break;
        }
        return Unit.INSTANCE;
    }

    /**
     * Same as the four-argument constructor with mode 0.
     */
    public DividerRestart(int codeLength, int changedBits, long timestamp) {
        this.mode = 0;
        this.timestamp = timestamp;
        this.codeLength = codeLength;
        this.changedBits = changedBits;
    }
}
