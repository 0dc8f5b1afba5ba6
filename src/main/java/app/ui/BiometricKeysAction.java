/*
 * A no-argument action that launches one of two coroutines on scope. mode, fixed by which
 * constructor is used, chooses between two paths. Mode 0 exports the vault keys and hands them,
 * with controller and stateHolder, to StateUpdateLambda. Mode 1 runs FingerprintUnlockTask without
 * exporting. invoke returns at once, and any change to stateHolder is left to the launched task.
 */
package app.ui;

import security.BiometricUnlock;
import app.vault.ExportedVaultKeys;
import app.vault.VaultRepository;
import androidx.compose.runtime.MutableState;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class BiometricKeysAction implements Function0<Unit> {
    public final int mode;
    public final VaultRepository repository;
    public final CoroutineScope scope;
    public final BiometricUnlock controller;
    public final MutableState stateHolder;

    /**
     * This overload selects mode 0. The overload that takes the scope first selects mode 1.
     */
    public BiometricKeysAction(VaultRepository repository, CoroutineScope scope, BiometricUnlock manager, MutableState stateHolder) {
        this.mode = 0;
        this.repository = repository;
        this.scope = scope;
        this.controller = manager;
        this.stateHolder = stateHolder;
    }

    @Override
    public final Unit invoke() {
        // Only 0 and 1 are ever stored, so the default branch is the second constructor's path.
        switch (mode) {
            case 0: {
                // Keys are exported at invoke time, on the calling thread, before anything is
                // launched.
                ExportedVaultKeys keys = repository.exportKeys();
                // A null export schedules nothing and leaves stateHolder unchanged.
                if (keys != null) {
                    StateUpdateLambda stateUpdate = new StateUpdateLambda(controller, keys, stateHolder);
                    // With an empty context the coroutine runs on scope's own dispatcher.
                    BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, stateUpdate);
                }
                return Unit.INSTANCE;
            }
            default:
                // Mode 1 skips the export and hands controller, repository and stateHolder to
                // FingerprintUnlockTask.
                FingerprintUnlockTask session = new FingerprintUnlockTask(controller, repository, stateHolder);
                BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, session);
                return Unit.INSTANCE;
        }
    }

    /**
     * Same fields as the first constructor with the parameters in another order; that order alone
     * selects mode 1.
     */
    public BiometricKeysAction(CoroutineScope scope, BiometricUnlock manager, VaultRepository repository, MutableState stateHolder) {
        this.mode = 1;
        this.scope = scope;
        this.controller = manager;
        this.repository = repository;
        this.stateHolder = stateHolder;
    }
}
