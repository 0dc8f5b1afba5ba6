/*
 * Carries deleteVault's suspended call between resumptions. The value a suspension resumes with is
 * stored in result, and state is flagged. The same frame is then handed back to deleteVault, whose
 * return (a value or a suspension marker) goes straight to the caller.
 */
package app.vault;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DeleteVaultContinuation extends ContinuationImpl {
    public Object result;
    public int state;
    public final VaultRepository vault;

    public DeleteVaultContinuation(VaultRepository vaultRepository, Continuation continuation) {
        super(continuation);
        this.vault = vaultRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks a resume, so deleteVault continues from this frame instead of
        // starting over.
        this.state |= Integer.MIN_VALUE;
        return this.vault.deleteVault(this);
    }
}
