package app.ui;

import app.core.MultiTypeHolder;
import app.plugin2.VaultHelper;
import app.compose.state.MutableState;
import kotlin.jvm.functions.Function0;
import n9.Unit;

public final class BiometricDeclineAction implements Function0 {
    public final int mode;
    public final VaultHelper controller;
    public final MutableState stateHolder;

    public BiometricDeclineAction(VaultHelper manager, MutableState stateHolder, int mode) {
        this.mode = mode;
        this.controller = manager;
        this.stateHolder = stateHolder;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 0: {
                // Stored keys are cleared before the state turns false.
                controller.clearStoredKeys();
                Boolean falseValue = Boolean.FALSE;
                stateHolder.setValue(falseValue);
                break;
            }
            default:
                ((MultiTypeHolder) controller.secondary).saveString("pelnenex_vault_biometric_declined", "1");
                VaultSetupStep step;
                step = VaultSetupStep.Locked;
                stateHolder.setValue(step);
                break;
        }
        return Unit.INSTANCE;
    }
}
