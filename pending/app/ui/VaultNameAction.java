package app.ui;

import app.compose.state.Composer;
import app.compose.state.b_2;
import ba.d_2;
import app.vault.Progress;
import n9.Unit;

/**
 * Reruns ProgressLabel. Mode 0 and every other mode run identical code.
 */
public final class VaultNameAction implements d_2 {
    public final int mode;
    public final Progress vaultInfo;
    public final String name;
    public final int changedBits;

    public VaultNameAction(Progress vaultInfo, String name, int changedBits, int mode) {
        this.mode = mode;
        this.vaultInfo = vaultInfo;
        this.name = name;
        this.changedBits = changedBits;
    }

    @Override
    public final Object invoke(Object input, Object changed) {
        int mode = this.mode;
        Composer composer = (Composer) input;
        ((Integer) changed).intValue();
        switch (mode) {
            case 0: {
                // changedBits | 1 always has bit 0 set. For example, 6 becomes 7.
                int flags = b_2.updateChangedFlags(changedBits | 1);
                VaultScreens.ProgressLabel(vaultInfo, name, composer, flags);
                break;
            }
            default:
                int flags = b_2.updateChangedFlags(changedBits | 1);
                VaultScreens.ProgressLabel(vaultInfo, name, composer, flags);
                break;
        }
        return Unit.INSTANCE;
    }
}
