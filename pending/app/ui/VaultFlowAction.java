package app.ui;

import app.setup.SetupViewModel;
import app.compose.state.MutableState;
import app.compose.state.i3_2;
import app.compose.state.l2_2;
import ma.CoroutineScope;
import ma.c0_2;
import kotlin.jvm.functions.Function0;
import n9.Unit;

public final class VaultFlowAction implements Function0 {
    public final int mode;
    public final CoroutineScope scope;
    public final MutableState stateHolder;
    public final SetupViewModel repository;

    /**
     * This overload always selects mode 2, the l2_2 branch.
     */
    public VaultFlowAction(CoroutineScope scope, SetupViewModel repository, MutableState stateHolder) {
        this.mode = 2;
        this.scope = scope;
        this.repository = repository;
        this.stateHolder = stateHolder;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 0:
                MutableState state = stateHolder;
                // The value is read before the field is cleared. Swapping these two lines would
                // hand an empty string to i3_2.
                String value = (String) state.getValue();
                state.setValue("");
                i3_2 coroutineTask = new i3_2(repository, value, null, 5);
                c0_2.w(scope, null, coroutineTask, 3);
                break;
            case 1: {
                // Mode 1 clears the text without reading it, then builds LoadCoroutine with
                // variant 0.
                stateHolder.setValue("");
                LoadCoroutine loadCoroutine = new LoadCoroutine(repository, null, 0);
                c0_2.w(scope, null, loadCoroutine, 3);
                break;
            }
            case 2:
                l2_2 session = new l2_2(repository, stateHolder, null, 5);
                c0_2.w(scope, null, session, 3);
                break;
            case 3: {
                // Modes 3 and above set the flag to false first, then build LoadCoroutine with
                // variant 1 or 2.
                Boolean falseValue = Boolean.FALSE;
                stateHolder.setValue(falseValue);
                LoadCoroutine loadCoroutine = new LoadCoroutine(repository, null, 1);
                c0_2.w(scope, null, loadCoroutine, 3);
                break;
            }
            default: {
                Boolean falseValue = Boolean.FALSE;
                stateHolder.setValue(falseValue);
                LoadCoroutine loadCoroutine = new LoadCoroutine(repository, null, 2);
                c0_2.w(scope, null, loadCoroutine, 3);
                break;
            }
        }
        return Unit.INSTANCE;
    }

    public VaultFlowAction(CoroutineScope scope, MutableState stateHolder, SetupViewModel repository, int mode) {
        this.mode = mode;
        this.scope = scope;
        this.stateHolder = stateHolder;
        this.repository = repository;
    }
}
