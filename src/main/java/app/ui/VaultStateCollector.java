/*
 * Coroutine body that updates a MutableState from a watched State, in one of two modes fixed at
 * construction. Mode 0 maps a VaultState onto the current VaultStep, moving to Setup or Locked
 * when the step allows. Mode 1 sets a Boolean flag once the watched value is a non-null
 * RefreshCounter. create copies both states and the mode into a fresh instance, and invoke runs
 * that copy's invokeSuspend at once, which finishes without suspending.
 */
package app.ui;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import app.billing.RefreshCounter;
import app.vault.VaultState;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class VaultStateCollector extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int mode;
    public final State vaultFlow;
    public final MutableState stateHolder;

    /**
     * The first argument, a read-only State, is stored as vaultFlow and the second, a
     * MutableState, as stateHolder, so callers pass the watched state first.
     */
    public VaultStateCollector(State stateHolder, MutableState vaultFlow, Continuation continuation, int mode) {
        super(2, continuation);
        this.mode = mode;
        this.vaultFlow = stateHolder;
        this.stateHolder = vaultFlow;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        switch (mode) {
            case 0: {
                MutableState stateHolder = this.stateHolder;
                return new VaultStateCollector(vaultFlow, stateHolder, completion, 0);
            }
            default: {
                MutableState stateHolder = this.stateHolder;
                return new VaultStateCollector(vaultFlow, stateHolder, completion, 1);
            }
        }
    }

    @Override
    public final Object invoke(Object scopeInput, Object continuationInput) {
        int mode = this.mode;
        CoroutineScope scope = (CoroutineScope) scopeInput;
        Continuation continuation = (Continuation) continuationInput;
        switch (mode) {
            case 0: {
                VaultStateCollector collector = (VaultStateCollector) create(scope, continuation);
                Unit unit = Unit.INSTANCE;
                // invokeSuspend has no suspension points, so its return value is ignored and Unit
                // is returned directly.
                collector.invokeSuspend(unit);
                return unit;
            }
            default: {
                VaultStateCollector collector = (VaultStateCollector) create(scope, continuation);
                Unit unit = Unit.INSTANCE;
                collector.invokeSuspend(unit);
                return unit;
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object input) {
        int mode = this.mode;
        Unit unit = Unit.INSTANCE;
        MutableState stateHolder = this.stateHolder;
        State vaultFlow = this.vaultFlow;
        switch (mode) {
            case 0: {
                // throwOnFailure rethrows if the coroutine was resumed with a failed Result.
                ResultKt.throwOnFailure(input);
                // Move to setup or lock step unless a setup step is already showing
                VaultState value = (VaultState) vaultFlow.getValue();
                VaultState noVault = VaultState.NoVault;
                VaultStep offerBiometric = VaultStep.OfferBiometric;
                VaultStep showCodes = VaultStep.ShowCodes;
                // Each getValue reads the state again. For example, NoVault with step ShowCodes
                // keeps ShowCodes, and NoVault with step Recover becomes Setup.
                if (value == noVault && (VaultStep) stateHolder.getValue() != showCodes && (VaultStep) stateHolder.getValue() != offerBiometric) {
                    stateHolder.setValue(VaultStep.Setup);
                } else if ((VaultState) vaultFlow.getValue() == VaultState.Locked && (VaultStep) stateHolder.getValue() != VaultStep.Recover && (VaultStep) stateHolder.getValue() != showCodes && (VaultStep) stateHolder.getValue() != offerBiometric) {
                    stateHolder.setValue(VaultStep.Locked);
                }
                return unit;
            }
            default: {
                ResultKt.throwOnFailure(input);
                // In mode 1 the vaultFlow field holds a RefreshCounter. A null value leaves the
                // flag alone, and this code never sets the flag back to false.
                if (((RefreshCounter) vaultFlow.getValue()) != null) {
                    stateHolder.setValue(Boolean.TRUE);
                }
                return unit;
            }
        }
    }
}
