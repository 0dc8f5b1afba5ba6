/*
 * Captures the AuthRepository and changed flags of one showSessionExpired call. It repeats that
 * call with the Composer given to invoke, so the session notice can be drawn again with the same
 * repository.
 */
package app.ui;

import app.auth.AuthRepository;

public final class SessionExpiredRestart implements kotlin.jvm.functions.Function2 {
    public final int kind;
    public final AuthRepository root;
    public final int flags;

    /**
     * Constructor order is repository, flags, then kind, which differs from the order the fields
     * are assigned in.
     */
    public SessionExpiredRestart(AuthRepository root, int flags, int kind) {
        this.kind = kind;
        this.root = root;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        int kind = this.kind;
        // The first argument must be a Composer. The second must be a non-null Integer whose value
        // is thrown away; a wrong argument throws before showSessionExpired runs.
        androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) o;
        ((Integer) o1).intValue();
        // Both branches make the same call with the same arguments, so kind does not change the
        // outcome.
        switch (kind) {
            case 0:
                // OR with 1 sets the lowest bit, e.g. 0 becomes 1.
                int changed = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
                SyncStatusKt.showSessionExpired(this.root, composer, changed);
                break;
            default:
                int changed2 = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
                SyncStatusKt.showSessionExpired(this.root, composer, changed2);
                break;
        }
        return kotlin.Unit.INSTANCE;
    }
}
