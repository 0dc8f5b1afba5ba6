/*
 * Captures the arguments of one AiBody call, namely state, preferences, a scope callback and three
 * click handlers, and repeats that call when invoked with a composer. The second argument is cast
 * to Integer and unboxed, so any other type throws before AiBody runs.
 */
package app.ui;

import completion.AiPrefs;
import completion.AiUiState;
import kotlin.jvm.functions.Function0;

public final class AiBodyRestart implements ba.d_2 {
    public final AiUiState state;
    public final AiPrefs repository;
    public final ba.b_2 scope;
    public final Function0 onReasoningToggle;
    public final Function0 onEnableClick;
    public final Function0 onLlmSettingsClick;
    public final int flags;

    public AiBodyRestart(AiUiState state, AiPrefs repository, ba.b_2 scope, Function0 onReasoningToggle, Function0 onEnableClick, Function0 onLlmSettingsClick, int flags) {
        this.state = state;
        this.repository = repository;
        this.scope = scope;
        this.onReasoningToggle = onReasoningToggle;
        this.onEnableClick = onEnableClick;
        this.onLlmSettingsClick = onLlmSettingsClick;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        b1.u_2 composer = (b1.u_2) o;
        ((Integer) o1).intValue();
        // OR with 1 sets the lowest bit and keeps the rest, e.g. 2 becomes 3.
        int changed = b1.b_2.x(this.flags | 1);
        // The three callbacks share one type, so reordering them here compiles but swaps their
        // roles.
        AiPanelKt.AiBody(this.state, this.repository, this.scope, this.onReasoningToggle, this.onEnableClick, this.onLlmSettingsClick, composer, changed);
        // The same value is returned whatever AiBody does.
        return n9.z_2.a;
    }
}
