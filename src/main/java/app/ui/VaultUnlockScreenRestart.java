/*
 * The Composer argument is cast and passed on, while the Integer of changed flags is only
 * null-checked through getClass. The eleven final fields, set in the constructor, go to
 * VaultScreens.VaultUnlockScreen in constructor order, followed by the Composer, the computed
 * flags and 0.
 */
package app.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.jvm.functions.Function2;
import app.vault.Progress;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

/**
 * Reruns VaultUnlockScreen with the eleven captured arguments. The changedBits constructor
 * argument is not stored and has no effect.
 */
public final class VaultUnlockScreenRestart implements Function2 {
    /**
     * Public and final, so each field holds what the constructor received for the object's whole
     * life.
     */
    public final String title;
    public final kotlin.jvm.functions.Function1 vaultStatus;
    public final String subtitle;
    public final boolean showHeader;
    public final Progress vaultInfo;
    public final boolean showActions;
    public final boolean showFooter;
    public final Function0 onPrimaryClick;
    public final Function0 onSecondaryClick;
    public final Function0 onTertiaryClick;
    public final Function0 onDismiss;

    public VaultUnlockScreenRestart(String title, kotlin.jvm.functions.Function1 vaultStatus, String subtitle, boolean showHeader, Progress vaultInfo, boolean showActions, boolean showFooter, Function0 onPrimaryClick, Function0 onSecondaryClick, Function0 onTertiaryClick, Function0 onDismiss, int changedBits) {
        this.title = title;
        this.vaultStatus = vaultStatus;
        this.subtitle = subtitle;
        this.showHeader = showHeader;
        this.vaultInfo = vaultInfo;
        this.showActions = showActions;
        this.showFooter = showFooter;
        this.onPrimaryClick = onPrimaryClick;
        this.onSecondaryClick = onSecondaryClick;
        this.onTertiaryClick = onTertiaryClick;
        this.onDismiss = onDismiss;
    }

    @Override
    public final Object invoke(Object input, Object changed) {
        // Throws ClassCastException when the first argument is not a Composer.
        Composer composer = (Composer) input;
        ((Integer) changed).getClass();
        // The flags are a constant, so every call passes the same value whatever changedBits was.
        // The other actions here OR in 1 instead.
        int flags = RecomposeScopeImplKt.updateChangedFlags(100663345);
        // Every stored field goes through unchanged, in constructor order.
        VaultScreens.VaultUnlockScreen(title, vaultStatus, subtitle, showHeader, vaultInfo, showActions, showFooter, onPrimaryClick, onSecondaryClick, onTertiaryClick, onDismiss, composer, flags, 0);
        // Unit.INSTANCE is returned, so Kotlin callers see Unit.
        return Unit.INSTANCE;
    }
}
