package app.ui;

import kotlin.jvm.functions.Function0;

/**
 * Replays one PassphraseHelper.toggleSwitch call.
 */
public final class ToggleSwitchAction implements ba.d_2 {
    public final String label;
    public final Function0 onClick;
    public final n1.p config;
    public final boolean checked;
    public final boolean enabled;
    public final long startTime;
    public final long endTime;
    public final int flags;
    public final int changed;

    public ToggleSwitchAction(String label, Function0 onClick, n1.p config, boolean checked, boolean enabled, long startTime, long endTime, int flags, int changed) {
        this.label = label;
        this.onClick = onClick;
        this.config = config;
        this.checked = checked;
        this.enabled = enabled;
        this.startTime = startTime;
        this.endTime = endTime;
        this.flags = flags;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        b1.u_2 composer = (b1.u_2) o;
        ((Integer) o1).getClass();
        // OR with 1 sets the lowest bit and keeps the rest, e.g. 4 becomes 5.
        int updated = b1.b_2.x(this.flags | 1);
        // startTime and endTime are adjacent long arguments, so a swap compiles unnoticed; keep
        // their order.
        PassphraseHelper.toggleSwitch(this.label, this.onClick, this.config, this.checked, this.enabled, this.startTime, this.endTime, composer, updated, this.changed);
        return n9.z_2.a;
    }
}
