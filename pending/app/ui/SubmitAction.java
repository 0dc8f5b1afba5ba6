package app.ui;

import app.plugin2.VaultHelper;
import app.vault.VaultKeys;
import app.vault.VaultRepository;
import folder.BookSyncService;
import kotlin.jvm.functions.Function0;

/**
 * The constructor chosen fixes kind: the BookSyncService one gives 0, the VaultRepository one
 * gives 1.
 */
public final class SubmitAction implements Function0 {
    public final int kind;
    public final Object source;
    public final ma.a0_2 scope;
    public final b1.j1_2 loading;
    public final b1.j1_2 error;
    public final Object argument;

    public SubmitAction(VaultRepository source, ma.a0_2 scope, b1.j1_2 loading, b1.j1_2 error, VaultHelper argument) {
        this.kind = 1;
        this.source = source;
        this.scope = scope;
        this.loading = loading;
        this.error = error;
        this.argument = argument;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                {
                    BookSyncService source = (BookSyncService) this.source;
                    String argument = (String) this.argument;
                    // Both states are cleared before launching, so values left by an earlier run
                    // are gone when the task starts.
                    this.loading.setValue(null);
                    this.error.setValue(null);
                    b1.i3_2 task = new b1.i3_2(source, argument, null, 2);
                    ma.c0_2.w(this.scope, null, task, 3);
                    return n9.z_2.a;
                }
            default:
                {
                    VaultRepository repository = (VaultRepository) this.source;
                    VaultHelper helper = (VaultHelper) this.argument;
                    VaultKeys keys = repository.exportKeys();
                    if (keys == null) {
                        // Without exported keys no task is launched; the step just becomes Locked.
                        this.loading.setValue(VaultSetupStep.Locked);
                    } else {
                        // In this kind the error field carries the busy state, set true before the
                        // task is launched.
                        b1.j1_2 busy = this.error;
                        PassphraseHelper.setBusy(busy, true);
                        StateUpdateLambda task = new StateUpdateLambda(helper, keys, busy, this.loading, null);
                        ma.c0_2.w(this.scope, null, task, 3);
                    }
                    return n9.z_2.a;
                }
        }
    }

    public SubmitAction(ma.a0_2 scope, b1.j1_2 loading, b1.j1_2 error, BookSyncService source, String argument) {
        this.kind = 0;
        this.scope = scope;
        this.loading = loading;
        this.error = error;
        this.source = source;
        this.argument = argument;
    }
}
