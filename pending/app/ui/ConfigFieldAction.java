package app.ui;

import kotlin.jvm.functions.Function0;

/**
 * Replays one PassphraseHelper.configField call with its captured arguments.
 */
public final class ConfigFieldAction implements kotlin.jvm.functions.Function2 {
    public final String label;
    public final kotlin.jvm.functions.Function1 scope;
    public final String tag;
    public final androidx.compose.ui.Modifier config;
    public final boolean enabled;
    public final androidx.compose.foundation.text.KeyboardOptions stateHolder;
    public final Function0 onClick;
    public final int flags;
    public final int changed;

    public ConfigFieldAction(String label, kotlin.jvm.functions.Function1 scope, String tag, androidx.compose.ui.Modifier config, boolean enabled, androidx.compose.foundation.text.KeyboardOptions stateHolder, Function0 onClick, int flags, int changed) {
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
        androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) o;
        ((Integer) o1).getClass();
        // Setting bit 1 leaves the other flags intact: flags 6 becomes 7, flags 7 stays 7.
        int updated = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
        // changed is passed as stored, without the same OR.
        PassphraseHelper.configField(this.label, this.scope, this.tag, this.config, this.enabled, this.stateHolder, this.onClick, composer, updated, this.changed);
        return kotlin.Unit.INSTANCE;
    }
}
