/*
 * Lets rotatePassphrase suspend and resume without losing its working data. When resumed,
 * invokeSuspend stores the incoming value in result and sets the sign bit of state, so
 * rotatePassphrase knows it is resuming rather than starting fresh. It then calls rotatePassphrase
 * again with this frame, which continues from the step kept in the low bits of state.
 */
package app.vault;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.List;

import javax.crypto.SecretKey;

/**
 * Holds rotatePassphrase's keys, salt, token, records and email across suspensions.
 */
public final class RotatePassphraseContinuation extends ContinuationImpl {
    public SecretKey masterKey;
    public Object result;
    public List records;
    public byte[] salt;
    public int state;
    public String token;
    public SecretKey wrapKey;
    public final VaultRepository vault;
    public String email;

    public RotatePassphraseContinuation(VaultRepository vaultRepository, Continuation continuation) {
        super(continuation);
        this.vault = vaultRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        // Nulls are passed because a resumed call reads its inputs from this frame's fields, not
        // its parameters.
        return this.vault.rotatePassphrase(null, null, null, this);
    }
}
