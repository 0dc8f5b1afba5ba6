/*
 * Holds every argument of one Components.button call so the Compose runtime can call it again with
 * a new Composer; invoke passes the stored values on unchanged except for the change flags.
 */
package app.ui;

import kotlin.jvm.functions.Function0;

/**
 * Replays one Components.button call.
 */
public final class ButtonRestart implements kotlin.jvm.functions.Function2 {
    public final String label;
    public final Function0 onClick;
    public final androidx.compose.ui.Modifier config;
    public final boolean checked;
    public final boolean enabled;
    public final long startTime;
    public final long endTime;
    public final int flags;
    public final int changed;

    public ButtonRestart(String label, Function0 onClick, androidx.compose.ui.Modifier config, boolean checked, boolean enabled, long startTime, long endTime, int flags, int changed) {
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
        // The second argument is only checked for null by the getClass call that follows; its
        // value is not used.
        androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) o;
        ((Integer) o1).getClass();
        // Bit 0 is ORed into the stored flags on every replay before updateChangedFlags adjusts
        // them, while the second stored mask, changed, is passed through as is.
        int updated = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
        Components.INSTANCE.button(this.label, this.onClick, this.config, this.checked, this.enabled, this.startTime, this.endTime, composer, updated, this.changed);
        return kotlin.Unit.INSTANCE;
    }
}
