package app.vault;

import coroutines.ContinuationFrame;

public final class UnlockContinuation extends ContinuationFrame {
    public Object result;
    public int state;
    public final VaultRepository vault;

    public UnlockContinuation(VaultRepository vaultRepository, ContinuationFrame continuation) {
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
