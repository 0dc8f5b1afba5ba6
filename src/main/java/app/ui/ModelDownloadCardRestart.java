/*
 * Holds the ten arguments of one ModelDownloadCard call and repeats that call whenever it is
 * invoked with a Composer, so the card can be drawn again with the values it last had. The field
 * names do not match the card's parameters; the call passes the fields in declaration order. That
 * order maps to model, isLocal, isLoaded, progress, needsToken, onDownload, onCancel, onLoad,
 * onUnload and onDelete.
 */
package app.ui;

import app.llm.DownloadProgress;
import app.llm.OnDeviceModel;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class ModelDownloadCardRestart implements Function2 {
    public final OnDeviceModel vaultStatus;
    public final boolean enabled;
    public final boolean visible;
    public final DownloadProgress vaultInfo;
    public final boolean dismissible;
    public final Function0 onBack;
    public final Function0 onSetup;
    public final Function0 onRecover;
    /**
     * This field fills the card's onUnload slot, not its onDelete; onRetry is the one that fills
     * onDelete.
     */
    public final Function0 onDelete;
    public final Function0 onRetry;


    /**
     * Parameter names differ from the fields they fill. textSize goes to vaultInfo, clearable to
     * dismissible, and the five callbacks fill onBack through onRetry in order.
     */
    public ModelDownloadCardRestart(OnDeviceModel update, boolean enabled, boolean visible, DownloadProgress textSize, boolean clearable, Function0 lockSettings, Function0 deleteVault, Function0 fetchPassword, Function0 content, Function0 cancel, int changedBits) {
        this.vaultStatus = update;
        this.enabled = enabled;
        this.visible = visible;
        this.vaultInfo = textSize;
        this.dismissible = clearable;
        this.onBack = lockSettings;
        this.onSetup = deleteVault;
        this.onRecover = fetchPassword;
        this.onDelete = content;
        this.onRetry = cancel;
    }

    @Override
    public final Object invoke(Object input, Object changed) {
        // The first argument must be a Composer. The second must be a non-null Integer, or
        // getClass throws before the card is drawn; its value is otherwise unused.
        Composer composer = (Composer) input;
        ((Integer) changed).getClass();
        // The flags come from the constant 1. changedBits is accepted but not kept.
        int flags = RecomposeScopeImplKt.updateChangedFlags(1);
        ModelDownloadCardKt.ModelDownloadCard(vaultStatus, enabled, visible, vaultInfo, dismissible, onBack, onSetup, onRecover, onDelete, onRetry, composer, flags);
        return Unit.INSTANCE;
    }
}
