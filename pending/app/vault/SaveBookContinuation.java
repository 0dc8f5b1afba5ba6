/*
 * Resumes a suspended saveBook on its VaultBooks and wraps a finished result in ResultUtils before
 * handing it up. It declares name, store and step besides result and state, and invokeSuspend
 * touches only result and state.
 */
package app.vault;

import coroutines.ContinuationFrame;

import results.ResultUtils;

import suspension.SuspendSignal;

public final class SaveBookContinuation extends ContinuationFrame {
    public String name;
    public Object result;
    public int state;
    public VaultBooks store;
    public int step;
    public final VaultBooks vault;

    public SaveBookContinuation(VaultBooks novelStore, ContinuationFrame continuation) {
        super(continuation);
        this.vault = novelStore;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks a resume, so saveBook continues from this frame.
        this.state |= Integer.MIN_VALUE;
        // The null first argument is ignored on resume; saveBook reads its progress from this
        // frame.
        Object saveOutcome = this.vault.saveBook(null, this);
        // The suspension marker passes through unchanged; any finished value is wrapped in
        // ResultUtils.
        return saveOutcome == SuspendSignal.COROUTINE_SUSPENDED ? saveOutcome : new ResultUtils(saveOutcome);
    }
}
