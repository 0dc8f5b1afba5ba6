/*
 * Starts one of two background jobs. Kind 0 links a book to a sync service; kind 1 begins a
 * biometric unlock with the vault's exported keys. The fields are shared and retyped per kind,
 * source and argument included. The work runs in a coroutine launched in scope, so invoke returns
 * at once.
 */
package app.ui;

import androidx.compose.runtime.MutableState;
import security.BiometricUnlock;
import app.vault.ExportedVaultKeys;
import app.vault.VaultRepository;
import folder.BookSyncService;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.CoroutineScope;

/**
 * The constructor chosen fixes kind: the BookSyncService one gives 0, the VaultRepository one
 * gives 1.
 */
public final class LinkOrBiometricAction implements Function0<Unit> {
    public final int kind;
    /**
     * source is a BookSyncService in kind 0 and a VaultRepository in kind 1. argument is the book
     * id in kind 0 and the BiometricUnlock in kind 1.
     */
    public final Object source;
    public final CoroutineScope scope;
    /**
     * Kind 0 clears this state. FolderActions passes its request state here, so clearing it ends
     * that pending request. Kind 1 sets it to a VaultStep.
     */
    public final MutableState loading;
    public final MutableState error;
    public final Object argument;

    public LinkOrBiometricAction(VaultRepository source, CoroutineScope scope, MutableState loading, MutableState error, BiometricUnlock argument) {
        this.kind = 1;
        this.source = source;
        this.scope = scope;
        this.loading = loading;
        this.error = error;
        this.argument = argument;
    }

    @Override
    public final Unit invoke() {
        switch (this.kind) {
            case 0:
                {
                    BookSyncService source = (BookSyncService) this.source;
                    String argument = (String) this.argument;
                    // Both states are cleared before launching, so values left by an earlier run
                    // are gone when the task starts.
                    this.loading.setValue(null);
                    this.error.setValue(null);
                    // linkBook takes the coroutine's Continuation, so this lambda runs it as a
                    // suspending call; its result is not read here.
                    Function2<Object, Continuation<? super Unit>, Object> task = (scope, continuation) -> source.linkBook(argument, continuation);
                    // Started immediately in scope with no extra context elements.
                    BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, task);
                    return Unit.INSTANCE;
                }
            default:
                {
                    VaultRepository repository = (VaultRepository) this.source;
                    BiometricUnlock helper = (BiometricUnlock) this.argument;
                    ExportedVaultKeys keys = repository.exportKeys();
                    if (keys == null) {
                        // Without exported keys no task is launched; the step just becomes Locked.
                        this.loading.setValue(VaultStep.Locked);
                    } else {
                        // In this kind the error field carries the busy state, set true before the
                        // task is launched.
                        MutableState busy = this.error;
                        VaultSettingsKt.setBooleanValue(busy, true);
                        // StateUpdateLambda gets the helper, the exported keys, busy and the step
                        // state, in that order.
                        StateUpdateLambda task = new StateUpdateLambda(helper, keys, busy, this.loading);
                        BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, task);
                    }
                    return Unit.INSTANCE;
                }
        }
    }

    /**
     * The kind-0 constructor takes its parameters in a different order from the kind-1 one: scope
     * first and the link target last.
     */
    public LinkOrBiometricAction(CoroutineScope scope, MutableState loading, MutableState error, BookSyncService source, String argument) {
        this.kind = 0;
        this.scope = scope;
        this.loading = loading;
        this.error = error;
        this.source = source;
        this.argument = argument;
    }
}
