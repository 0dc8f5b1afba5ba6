/*
 * Runs one of two click handlers chosen by kind, and each reads the current AiUiState held by
 * stateFlag. Kind 0 undoes through the session when a dismiss prompt is flagged. Any other kind
 * starts the session when it runs locally. In either case, when the check fails, resultFlag is set
 * to true instead.
 */
package app.ui;

import completion.AiUiState;
import completion.CompletionViewModel;
import kotlin.jvm.functions.Function0;

public final class RefreshOrPromptAction implements Function0 {
    public final int kind;
    public final CompletionViewModel session;
    public final b1.j1_2 stateFlag;
    public final b1.j1_2 resultFlag;

    public RefreshOrPromptAction(CompletionViewModel session, b1.j1_2 stateFlag, b1.j1_2 resultFlag, int kind) {
        this.kind = kind;
        this.session = session;
        this.stateFlag = stateFlag;
        this.resultFlag = resultFlag;
    }

    @Override
    public final Object invoke() {
        // Every kind other than 0, not just 1, takes the default branch.
        switch (kind) {
            case 0:
                if (((AiUiState) this.stateFlag.getValue()).dismissPrompted) {
                    this.session.onUndo();
                } else {
                    this.resultFlag.setValue(Boolean.TRUE);
                }
                return n9.z_2.a;
            default:
                if (((AiUiState) this.stateFlag.getValue()).runsLocally) {
                    CompletionViewModel.requestStart(this.session);
                } else {
                    this.resultFlag.setValue(Boolean.TRUE);
                }
                return n9.z_2.a;
        }
    }
}
