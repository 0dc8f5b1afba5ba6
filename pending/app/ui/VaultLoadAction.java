package app.ui;

import app.plugin2.VaultHelper;
import app.vault.VaultKeys;
import app.vault.VaultRepository;
import app.compose.state.MutableState;
import app.compose.state.l2_2;
import ma.CoroutineScope;
import ma.c0_2;
import kotlin.jvm.functions.Function0;
import n9.Unit;

public final class VaultLoadAction implements Function0 {
    public final int mode;
    public final VaultRepository repository;
    public final CoroutineScope scope;
    public final VaultHelper controller;
    public final MutableState stateHolder;

    /**
     * This overload selects mode 0. The overload that takes the scope first selects mode 1.
     */
    public VaultLoadAction(VaultRepository repository, CoroutineScope scope, VaultHelper manager, MutableState stateHolder) {
        this.mode = 0;
        this.repository = repository;
        this.scope = scope;
        this.controller = manager;
        this.stateHolder = stateHolder;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 0: {
                VaultKeys keys = repository.exportKeys();
                // A null export schedules nothing and leaves stateHolder unchanged.
                if (keys != null) {
                    StateUpdateLambda stateUpdate = new StateUpdateLambda(controller, keys, stateHolder, null);
                    c0_2.w(scope, null, stateUpdate, 3);
                }
                return Unit.INSTANCE;
            }
            default:
                // Mode 1 skips the export and hands controller, repository and stateHolder to
                // l2_2.
                l2_2 session = new l2_2(controller, repository, stateHolder, null, 7);
                c0_2.w(scope, null, session, 3);
                return Unit.INSTANCE;
        }
    }

    public VaultLoadAction(CoroutineScope scope, VaultHelper manager, VaultRepository repository, MutableState stateHolder) {
        this.mode = 1;
        this.scope = scope;
        this.controller = manager;
        this.repository = repository;
        this.stateHolder = stateHolder;
    }
}
