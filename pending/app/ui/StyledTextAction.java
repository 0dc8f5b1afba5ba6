package app.ui;

/**
 * Replays one PassphraseHelper.styledText call.
 */
public final class StyledTextAction implements kotlin.jvm.functions.Function2 {
    public final String title;
    public final long id;
    public final kotlin.jvm.functions.Function1 content;
    public final String subtitle;
    public final androidx.compose.ui.Modifier tint;
    public final boolean enabled;
    public final long width;
    public final long height;
    public final long padding;
    public final long spacing;
    public final float weight;
    public final int flags;
    public final int changed;
    public final int defaults;

    public StyledTextAction(String title, long id, kotlin.jvm.functions.Function1 content, String subtitle, androidx.compose.ui.Modifier tint, boolean enabled, long width, long height, long padding, long spacing, float weight, int flags, int changed, int defaults) {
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
        androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) o;
        ((Integer) o1).getClass();
        // Only flags gets the lowest bit set; changed goes through x as stored and defaults is
        // passed raw.
        int updated = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
        int updated1 = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.changed);
        // id, width, height, padding and spacing are all long, so reordering them compiles; keep
        // the parameter order.
        Components.INSTANCE.textArea(this.title, this.id, this.content, this.subtitle, this.tint, this.enabled, this.width, this.height, this.padding, this.spacing, this.weight, composer, updated, updated1, this.defaults);
        return kotlin.Unit.INSTANCE;
    }
}
