/*
 * Keeps nine captured values and, when invoked, casts the first argument to the composer type and
 * checks that the second is an Integer before calling configField. Two masks travel with the call:
 * flags gets its low bit set and goes through b1.b_2.x, while changed goes on without any change.
 */
package app.ui;

import kotlin.jvm.functions.Function0;

/**
 * Replays one PassphraseHelper.configField call with its captured arguments.
 */
public final class ConfigFieldRestart implements ba.d_2 {
    public final String label;
    public final ba.b_2 scope;
    public final String tag;
    public final n1.p config;
    public final boolean enabled;
    public final i0.j1_2 stateHolder;
    public final Function0 onClick;
    public final int flags;
    public final int changed;

    public ConfigFieldRestart(String label, ba.b_2 scope, String tag, n1.p config, boolean enabled, i0.j1_2 stateHolder, Function0 onClick, int flags, int changed) {
        this.label = label;
        this.scope = scope;
        this.tag = tag;
        this.config = config;
        this.enabled = enabled;
        this.stateHolder = stateHolder;
        this.onClick = onClick;
        this.flags = flags;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        b1.u_2 composer = (b1.u_2) o;
        ((Integer) o1).getClass();
        // Setting bit 1 leaves the other flags intact: flags 6 becomes 7, flags 7 stays 7.
        int updated = b1.b_2.x(this.flags | 1);
        // changed is passed as stored, without the same OR.
        PassphraseHelper.configField(this.label, this.scope, this.tag, this.config, this.enabled, this.stateHolder, this.onClick, composer, updated, this.changed);
        // The same value is returned whatever configField does.
        return n9.z_2.a;
    }
}
