package app.ui;

import app.compose.state.Composer;
import app.compose.state.b_2;
import ba.d_2;
import c0.t_2;
import app.plugin2.VaultHelper;
import app.vault.VaultRepository;
import ma.CoroutineScope;
import n9.Unit;

/**
 * Reruns biometricSection from the captured arguments. Every mode value takes the same path, so
 * mode does not change the output.
 */
public final class VaultStepAction implements d_2 {
    public final int mode;
    public final t_2 session;
    public final VaultHelper controller;
    public final VaultRepository vaultState;
    public final CoroutineScope navigator;
    public final int changedBits;

    public VaultStepAction(t_2 session, VaultHelper controller, VaultRepository vaultState, CoroutineScope navigator, int changedBits, int mode) {
        this.mode = mode;
        this.session = session;
        this.controller = controller;
        this.vaultState = vaultState;
        this.navigator = navigator;
        this.changedBits = changedBits;
    }

    @Override
    public final Object invoke(Object input, Object changed) {
        Composer composer = (Composer) input;
        ((Integer) changed).intValue();
        switch (mode) {
            case 0: {
                // OR with 1 always sets the lowest bit. For example, changedBits 4 passes 5 to
                // updateChangedFlags.
                int flags = b_2.updateChangedFlags(changedBits | 1);
                VaultSettingsKt.biometricSection(session, controller, vaultState, navigator, composer, flags);
                break;
            }
            default:
                int flags = b_2.updateChangedFlags(changedBits | 1);
                VaultSettingsKt.biometricSection(session, controller, vaultState, navigator, composer, flags);
                break;
        }
        return Unit.INSTANCE;
    }
}
