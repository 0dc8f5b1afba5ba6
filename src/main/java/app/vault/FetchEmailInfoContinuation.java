/*
 * Carries fetchEmailInfo's suspended call between resumptions. The value it resumes with is stored
 * in value, and the flagged step is passed back with this same frame. The fields therefore outlive
 * each suspension, which locals of a single call could not do.
 */
package app.vault;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FetchEmailInfoContinuation extends ContinuationImpl {
    public int count;
    public int step;
    public final VaultRepository vault;
    public Object value;

    public FetchEmailInfoContinuation(VaultRepository vaultRepository, Continuation continuation) {
        super(continuation);
        this.vault = vaultRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        // The sign bit marks a resume, so fetchEmailInfo continues from this frame; the low bits
        // still hold its step.
        this.step |= Integer.MIN_VALUE;
        return this.vault.fetchEmailInfo(this);
    }
}
