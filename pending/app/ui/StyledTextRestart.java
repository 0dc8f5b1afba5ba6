/*
 * Stores every argument of one PassphraseHelper.styledText call, down to three int values, so that
 * invoke can repeat the call with the b1.u_2 it receives. The five long fields and the float
 * weight are passed on unchanged, and invoke returns n9.z_2.a after the call.
 */
package app.ui;

/**
 * Replays one PassphraseHelper.styledText call.
 */
public final class StyledTextRestart implements ba.d_2 {
    public final String title;
    public final long id;
    public final ba.b_2 content;
    public final String subtitle;
    public final n1.p tint;
    public final boolean enabled;
    public final long width;
    public final long height;
    public final long padding;
    public final long spacing;
    public final float weight;
    public final int flags;
    public final int changed;
    public final int defaults;

    public StyledTextRestart(String title, long id, ba.b_2 content, String subtitle, n1.p tint, boolean enabled, long width, long height, long padding, long spacing, float weight, int flags, int changed, int defaults) {
        this.title = title;
        this.id = id;
        this.content = content;
        this.subtitle = subtitle;
        this.tint = tint;
        this.enabled = enabled;
        this.width = width;
        this.height = height;
        this.padding = padding;
        this.spacing = spacing;
        this.weight = weight;
        this.flags = flags;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        // o must be a b1.u_2 and o1 a non-null Integer, or the cast or getClass() throws.
        b1.u_2 composer = (b1.u_2) o;
        ((Integer) o1).getClass();
        // Only flags gets the lowest bit set; changed goes through x as stored and defaults is
        // passed raw.
        int updated = b1.b_2.x(this.flags | 1);
        // For example, with flags = 4 and changed = 4, x receives 5 for the first call and 4 for
        // this one.
        int changedUpdated = b1.b_2.x(this.changed);
        // id, width, height, padding and spacing are all long, so reordering them compiles; keep
        // the parameter order.
        PassphraseHelper.styledText(this.title, this.id, this.content, this.subtitle, this.tint, this.enabled, this.width, this.height, this.padding, this.spacing, this.weight, composer, updated, changedUpdated, this.defaults);
        return n9.z_2.a;
    }
}
