package app.ui;

import app.vault.NovelStore;
import core.model.BookSlot;
import kotlin.jvm.functions.Function0;

public final class LoadRequestAction implements Function0 {
    public final BookSlot request;
    public final ma.a0_2 scope;
    public final b1.j1_2 loadingState;
    public final b1.j1_2 errorState;
    public final b1.j1_2 nameState;
    public final b1.j1_2 resultState;
    public final boolean remember;
    public final NovelStore repository;

    public LoadRequestAction(BookSlot request, ma.a0_2 scope, b1.j1_2 loadingState, b1.j1_2 errorState, b1.j1_2 nameState, b1.j1_2 resultState, boolean remember, NovelStore repository) {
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
        // Loading, error and result are cleared, and the name set to the request id, before the
        // task launches.
        this.loadingState.setValue(null);
        this.errorState.setValue(null);
        BookSlot request = this.request;
        String id = request.id;
        this.nameState.setValue(id);
        this.resultState.setValue(null);
        // resultState comes before nameState here, the reverse of the field order; both share a
        // type, so a swap compiles.
        EncryptionToggleAction toggle = new EncryptionToggleAction(this.remember, this.repository, this.request, this.resultState, this.nameState, null);
        ma.c0_2.w(this.scope, null, toggle, 3);
        return n9.z_2.a;
    }
}
