/*
 * Resumes a suspended fetchVersion: invokeSuspend records the resumed value, flags the state and
 * calls fetchVersion again with this frame, passing its return, suspension marker included,
 * straight back up.
 */
package app.vault;

import coroutines.ContinuationFrame;

public final class FetchVersionContinuation extends ContinuationFrame {
    public Object result;
    public int state;
    public VaultBooks store;
    public final VaultBooks vault;

    public FetchVersionContinuation(VaultBooks novelStore, ContinuationFrame continuation) {
        super(continuation);
        this.vault = novelStore;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks a resume; fetchVersion reads its state from this frame, not the null
        // argument.
        this.state |= Integer.MIN_VALUE;
        return this.vault.fetchVersion(null, this);
    }
}
