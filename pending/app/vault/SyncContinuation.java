package app.vault;

import coroutines.ContinuationFrame;

import results.ResultUtils;

import suspension.SuspendSignal;

public final class SyncContinuation extends ContinuationFrame {
    public String name;
    public Object result;
    public int state;
    public NovelStore store;
    public int step;
    public final NovelStore vault;

    public SyncContinuation(NovelStore novelStore, ContinuationFrame continuation) {
        super(continuation);
        this.vault = novelStore;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks a resume, so saveBook continues from this frame.
        this.state |= Integer.MIN_VALUE;
        Object obj2 = this.vault.saveBook(null, this);
        // The suspension marker passes through unchanged; any finished value is wrapped in
        // ResultUtils.
        return obj2 == SuspendSignal.COROUTINE_SUSPENDED ? obj2 : new ResultUtils(obj2);
    }
}
