package app.ui;

import core.model.SaveState;
import kotlin.jvm.functions.Function0;

/**
 * Replays one SyncStatusKt.showEditorScreen call.
 */
public final class EditorScreenRestart implements ba.d_2 {
    public final String title;
    public final SaveState state;
    public final boolean enabled;
    public final boolean visible;
    public final String hint;
    public final Function0 onA;
    public final Function0 onB;
    public final Function0 onC;
    public final Function0 onD;
    public final Function0 onE;
    public final Function0 onF;
    public final Function0 onG;
    public final Function0 onH;

    public EditorScreenRestart(String title, SaveState state, boolean enabled, boolean visible, String hint, Function0 onA, Function0 onB, Function0 onC, Function0 onD, Function0 onE, Function0 onF, Function0 onG, Function0 onH, int flags) {
        this.title = title;
        this.state = state;
        this.enabled = enabled;
        this.visible = visible;
        this.hint = hint;
        this.onA = onA;
        this.onB = onB;
        this.onC = onC;
        this.onD = onD;
        this.onE = onE;
        this.onF = onF;
        this.onG = onG;
        this.onH = onH;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        b1.u_2 composer = (b1.u_2) o;
        ((Integer) o1).getClass();
        // The constant is 0x30000001: the lowest bit plus bits 28 and 29.
        int changed = b1.b_2.x(805306369);
        // The eight callbacks are all Function0 and go in positional order, so swapping two
        // compiles but swaps their roles.
        SyncStatusKt.showEditorScreen(this.title, this.state, this.enabled, this.visible, this.hint, this.onA, this.onB, this.onC, this.onD, this.onE, this.onF, this.onG, this.onH, composer, changed);
        return n9.z_2.a;
    }
}
