/*
 * Keeps VaultSettingsKt.biometricSection's arguments so the section can be drawn again with a
 * fresh Composer on recomposition. invoke reads and drops its second argument and derives the flag
 * mask from changedBits on each call, leaving the stored fields untouched. The two scope-typed
 * fields are passed through as they stand: session as the ColumnScope and navigator as the
 * CoroutineScope.
 */
package app.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.jvm.functions.Function2;
import androidx.compose.foundation.layout.ColumnScope;
import security.BiometricUnlock;
import app.vault.VaultRepository;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;

/**
 * Reruns biometricSection from the captured arguments. Every mode value takes the same path, so
 * mode does not change the output.
 */
public final class BiometricSectionRestart implements Function2 {
    public final int mode;
    public final ColumnScope session;
    public final BiometricUnlock controller;
    public final VaultRepository vaultState;
    public final CoroutineScope navigator;
    public final int changedBits;

    public BiometricSectionRestart(ColumnScope session, BiometricUnlock controller, VaultRepository vaultState, CoroutineScope navigator, int changedBits, int mode) {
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
                int flags = RecomposeScopeImplKt.updateChangedFlags(changedBits | 1);
                // session is passed as the ColumnScope, so the section is drawn again in the same
                // column scope it was first called in.
                VaultSettingsKt.biometricSection(session, controller, vaultState, navigator, composer, flags);
                break;
            }
            default:
                int flags = RecomposeScopeImplKt.updateChangedFlags(changedBits | 1);
                VaultSettingsKt.biometricSection(session, controller, vaultState, navigator, composer, flags);
                break;
        }
        return Unit.INSTANCE;
    }
}
