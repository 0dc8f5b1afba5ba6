package app.ui;

import folder.BookSyncService;
import folder.FolderConflictState;
import kotlin.jvm.functions.Function0;

/**
 * The four Object fields take their types from kind; a mismatched kind throws ClassCastException
 * at the casts.
 */
public final class DeferredAction implements Function0 {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public DeferredAction(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                {
                    l1.t_2 owner = (l1.t_2) this.first;
                    ma.a0_2 scope = (ma.a0_2) this.second;
                    BookSyncService service = (BookSyncService) this.third;
                    FolderConflictState state = (FolderConflictState) this.fourth;
                    // The store is read when invoke runs, not when the action was built.
                    e1.d_2 store = owner.b().c;
                    ma.c0_2.w(scope, null, new b1.l2_2(service, state, store, null, 4), 3);
                    break;
                }
            case 1:
                {
                    b1.l3_2 first = (b1.j1_2) this.first;
                    b1.j1_2 second = (b1.j1_2) this.second;
                    b1.j1_2 third = (b1.j1_2) this.third;
                    b1.j1_2 fourth = (b1.j1_2) this.fourth;
                    String value = (String) first.getValue();
                    // A null value is stored as an empty string, so second never receives null.
                    second.setValue(value == null ? "" : value);
                    third.setValue(null);
                    // Resets the destination to Email after copying the value and clearing third.
                    fourth.setValue(AccountDestination.Email);
                    break;
                }
            default:
                {
                    Float first = (Float) this.first;
                    t.a0_2 second = (t.a0_2) this.second;
                    Float third = (Float) this.third;
                    t.z_2 fourth = (t.z_2) this.fourth;
                    // Float.equals compares bit patterns: 0.0f and -0.0f differ, and NaN equals
                    // NaN. Nothing changes when both values match.
                    if (!first.equals(second.g) || !third.equals(second.h)) {
                        second.g = first;
                        second.h = third;
                        second.j = new t.s0_2(fourth, t.c_2.j, first, third, null);
                        second.n.b.setValue(Boolean.TRUE);
                        second.k = false;
                        second.l = true;
                    }
                    return n9.z_2.a;
                }
        }
        return n9.z_2.a;
    }
}
