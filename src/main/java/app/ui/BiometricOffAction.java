/*
 * Turns biometric unlock off in one of two ways chosen by mode. Mode 0 clears the stored keys and
 * sets stateHolder to false. Any other value records the decline in the secure preferences and
 * sets stateHolder to VaultStep.Locked, which requires the controller's secure preferences to be a
 * MultiTypeHolder. The same MutableState field thus receives either a Boolean or a VaultStep, so
 * it must be the state the chosen mode expects.
 */
package app.ui;

import app.core.MultiTypeHolder;
import security.BiometricUnlock;
import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class BiometricOffAction implements Function0<Unit> {
    public final int mode;
    public final BiometricUnlock controller;
    public final MutableState stateHolder;

    public BiometricOffAction(BiometricUnlock manager, MutableState stateHolder, int mode) {
        this.mode = mode;
        this.controller = manager;
        this.stateHolder = stateHolder;
    }

    @Override
    public final Unit invoke() {
        switch (mode) {
            case 0: {
                // Stored keys are cleared before the state turns false.
                controller.clearStoredKeys();
                Boolean falseValue = Boolean.FALSE;
                stateHolder.setValue(falseValue);
                break;
            }
            default:
                ((MultiTypeHolder) controller.getSecurePrefs()).putSecureString("pelnenex_vault_biometric_declined", "1");
                VaultStep step;
                step = VaultStep.Locked;
                stateHolder.setValue(step);
                break;
        }
        return Unit.INSTANCE;
    }
}
