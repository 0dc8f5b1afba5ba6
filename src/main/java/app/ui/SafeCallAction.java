/*
 * Wraps a Function0 and reads its result by kind. Kind 0 tests whether a number is at most zero,
 * and kind 1 returns a list, or an empty one on SSLPeerUnverifiedException. Any other kind just
 * runs the block and returns Unit.
 */
package app.ui;

import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import kotlin.jvm.functions.Function0;

public final class SafeCallAction implements Function0 {
    public final int kind;
    public final Function0 block;

    public SafeCallAction(Function0 block, int kind) {
        this.kind = kind;
        this.block = block;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // 0.0 and -1 give true and 0.5 gives false; NaN gives false because every
                // comparison with it is false.
                return Boolean.valueOf(((Number) this.block.invoke()).floatValue() <= 0.0F);
            case 1:
                Function0 block = this.block;
                List list;
                try {
                    // lets the checked exception below be caught
                    if (false) {
                        throw (SSLPeerUnverifiedException) null;
                    }
                    // Any other exception from the block propagates unchanged.
                    list = (List) block.invoke();
                } catch (SSLPeerUnverifiedException e) {
                    // an unverified peer yields an empty list
                    list = kotlin.collections.CollectionsKt.emptyList();
                }
                return list;
            default:
                this.block.invoke();
                return kotlin.Unit.INSTANCE;
        }
    }
}
