/*
 * Lets a suspended fetchBook call resume: invokeSuspend stores the value it is resumed with, sets
 * the resume flag and calls fetchBook again on the same VaultBooks with this frame, passing its
 * return up unwrapped.
 */
package app.vault;

import coroutines.ContinuationFrame;

import java.io.UnsupportedEncodingException;

public final class FetchBookContinuation extends ContinuationFrame {
    public Object result;
    public int state;
    public final VaultBooks vault;

    public FetchBookContinuation(VaultBooks novelStore, ContinuationFrame continuation) {
        super(continuation);
        this.vault = novelStore;
    }

    @Override
    public final Object invokeSuspend(Object obj) throws UnsupportedEncodingException {
        this.result = obj;
        // The sign bit marks a resume; fetchBook reads its state from this frame, not the null
        // argument.
        this.state |= Integer.MIN_VALUE;
        // Whatever fetchBook returns, the suspension marker included, goes straight back to the
        // caller with no wrapping.
        return this.vault.fetchBook(null, this);
    }
}
