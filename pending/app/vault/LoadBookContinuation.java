/*
 * Resumes a suspended loadBook on its VaultBooks and, unlike the fetch frames, wraps a finished
 * result in ResultUtils before passing it up. Besides result and state it declares name, store,
 * step and token, which invokeSuspend itself never reads or writes.
 */
package app.vault;

import coroutines.ContinuationFrame;

import results.ResultUtils;

import suspension.SuspendSignal;

public final class LoadBookContinuation extends ContinuationFrame {
    public String name;
    public Object result;
    public int state;
    public VaultBooks store;
    public int step;
    public String token;
    public final VaultBooks vault;

    public LoadBookContinuation(VaultBooks novelStore, ContinuationFrame continuation) {
        super(continuation);
        this.vault = novelStore;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks a resume, so loadBook continues from this frame.
        this.state |= Integer.MIN_VALUE;
        // The first argument is null because a resumed loadBook takes its progress from this
        // frame.
        Object loadOutcome = this.vault.loadBook(null, this);
        // The suspension marker passes through unchanged; any finished value is wrapped in
        // ResultUtils.
        return loadOutcome == SuspendSignal.COROUTINE_SUSPENDED ? loadOutcome : new ResultUtils(loadOutcome);
    }
}
