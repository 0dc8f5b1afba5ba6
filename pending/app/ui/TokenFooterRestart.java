/*
 * Holds an AiUiState session, a ConfigState item, two Function0 callbacks, a flags value and a
 * kind, and invoke redraws AiPanelKt.TokenFooter from them with the b1.u_2 it receives. Each
 * branch casts its own arguments, passes flags with the lowest bit set through b1.b_2.x, and
 * returns n9.z_2.a after the switch.
 */
package app.ui;

import completion.AiUiState;
import app.billing.ConfigState;
import kotlin.jvm.functions.Function0;

public final class TokenFooterRestart implements ba.d_2 {
    public final int kind;
    public final AiUiState session;
    public final ConfigState item;
    public final Function0 onDone;
    public final Function0 onCancel;
    public final int flags;

    public TokenFooterRestart(AiUiState session, ConfigState item, Function0 onDone, Function0 onCancel, int flags, int kind) {
        this.kind = kind;
        this.session = session;
        this.item = item;
        this.onDone = onDone;
        this.onCancel = onCancel;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        // Both branches make the same TokenFooter call, so kind does not change the result.
        switch (this.kind) {
            case 0:
                {
                    // o must be a b1.u_2 and o1 a non-null Integer. Because the casts sit inside
                    // each branch, they run only after kind has been read.
                    b1.u_2 composer = (b1.u_2) o;
                    ((Integer) o1).intValue();
                    // OR with 1 sets the lowest bit and keeps the rest, e.g. 6 becomes 7.
                    int changed = b1.b_2.x(this.flags | 1);
                    // onDone and onCancel share a type; swapping them compiles but swaps their
                    // roles.
                    AiPanelKt.TokenFooter(this.session, this.item, this.onDone, this.onCancel, composer, changed);
                    break;
                }
            default:
                {
                    b1.u_2 composer = (b1.u_2) o;
                    ((Integer) o1).intValue();
                    int changed = b1.b_2.x(this.flags | 1);
                    AiPanelKt.TokenFooter(this.session, this.item, this.onDone, this.onCancel, composer, changed);
                    break;
                }
        }
        return n9.z_2.a;
    }
}
