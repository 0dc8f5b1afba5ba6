/*
 * Starts loading one book. It clears the loading, error and result states and puts the book's id
 * in the name state. It then launches an EncryptionToggleAction coroutine on the given scope,
 * passing it the remember flag, the repository, the request and the result and name states.
 */
package app.ui;

import androidx.compose.runtime.MutableState;
import app.vault.VaultBooks;
import core.model.BookSlot;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

public final class LoadRequestAction implements Function0 {
    public final BookSlot request;
    public final CoroutineScope scope;
    public final MutableState loadingState;
    public final MutableState errorState;
    public final MutableState nameState;
    public final MutableState resultState;
    public final boolean remember;
    public final VaultBooks repository;

    public LoadRequestAction(BookSlot request, CoroutineScope scope, MutableState loadingState, MutableState errorState, MutableState nameState, MutableState resultState, boolean remember, VaultBooks repository) {
        this.request = request;
        this.scope = scope;
        this.loadingState = loadingState;
        this.errorState = errorState;
        this.nameState = nameState;
        this.resultState = resultState;
        this.remember = remember;
        this.repository = repository;
    }

    @Override
    public final Object invoke() {
        this.loadingState.setValue(null);
        this.errorState.setValue(null);
        BookSlot request = this.request;
        String id = request.getId();
        // The name state starts out holding the raw id, and nameState is also handed to the
        // launched coroutine.
        this.nameState.setValue(id);
        // All states are reset before the launch, so values from an earlier load are gone while
        // the new one runs.
        this.resultState.setValue(null);
        EncryptionToggleAction toggle = new EncryptionToggleAction(this.remember, this.repository, this.request, this.resultState, this.nameState, null);
        // invoke returns as soon as the coroutine is scheduled; it does not wait for the load.
        BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, toggle);
        return Unit.INSTANCE;
    }
}
