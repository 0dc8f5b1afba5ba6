/*
 * Captures the Progress, name and changed bits of one ProgressLabel call and repeats that call
 * each time it is invoked with a Composer. That lets the label be drawn again with the values it
 * last had.
 */
package app.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.jvm.functions.Function2;
import app.vault.Progress;
import kotlin.Unit;

/**
 * Reruns ProgressLabel. Mode 0 and every other mode run identical code.
 */
public final class ProgressLabelRestart implements Function2 {
    public final int mode;
    public final Progress vaultInfo;
    public final String name;
    public final int changedBits;

    /**
     * Constructor order is progress, name, changed bits, then mode. Callers passing arguments by
     * position must follow this order even though mode is stored first.
     */
    public ProgressLabelRestart(Progress vaultInfo, String name, int changedBits, int mode) {
        this.mode = mode;
        this.vaultInfo = vaultInfo;
        this.name = name;
        this.changedBits = changedBits;
    }

    @Override
    public final Object invoke(Object input, Object changed) {
        int mode = this.mode;
        // The first argument must be a Composer. The second must be an Integer; its value is
        // discarded, and the stored changedBits are used instead.
        Composer composer = (Composer) input;
        ((Integer) changed).intValue();
        switch (mode) {
            case 0: {
                // changedBits | 1 always has bit 0 set. For example, 6 becomes 7.
                int flags = RecomposeScopeImplKt.updateChangedFlags(changedBits | 1);
                VaultScreens.ProgressLabel(vaultInfo, name, composer, flags);
                break;
            }
            default:
                int flags = RecomposeScopeImplKt.updateChangedFlags(changedBits | 1);
                VaultScreens.ProgressLabel(vaultInfo, name, composer, flags);
                break;
        }
        return Unit.INSTANCE;
    }
}
