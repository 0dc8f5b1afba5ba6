package app.ui;

import app.setup.SetupViewModel;
import androidx.compose.runtime.MutableState;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class ClaudeConnectionAction implements Function0 {
    public final int mode;
    public final CoroutineScope scope;
    public final MutableState stateHolder;
    public final SetupViewModel repository;

    /**
     * This overload always selects mode 2, which asks to confirm the disconnect.
     */
    public ClaudeConnectionAction(CoroutineScope scope, SetupViewModel repository, MutableState stateHolder) {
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
                // hand an empty string to ClaudeSetupJob.
                String value = (String) state.getValue();
                state.setValue("");
                ClaudeSetupJob coroutineTask = new ClaudeSetupJob(repository, value);
                BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, coroutineTask);
                break;
            case 1: {
                // Mode 1 clears the text without reading it, then builds ClaudeSetupJob with
                // variant 0.
                stateHolder.setValue("");
                ClaudeSetupJob loadCoroutine = new ClaudeSetupJob(repository, null, 0);
                BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, loadCoroutine);
                break;
            }
            case 2:
                // Asks to confirm the disconnect (mode 3 then carries it out).
                stateHolder.setValue(Boolean.TRUE);
                break;
            case 3: {
                // Modes 3 and above set the flag to false first, then build ClaudeSetupJob with
                // variant 1 or 2.
                Boolean falseValue = Boolean.FALSE;
                stateHolder.setValue(falseValue);
                ClaudeSetupJob loadCoroutine = new ClaudeSetupJob(repository, null, 1);
                BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, loadCoroutine);
                break;
            }
            default: {
                Boolean falseValue = Boolean.FALSE;
                stateHolder.setValue(falseValue);
                ClaudeSetupJob loadCoroutine = new ClaudeSetupJob(repository, null, 2);
                BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, loadCoroutine);
                break;
            }
        }
        return Unit.INSTANCE;
    }

    public ClaudeConnectionAction(CoroutineScope scope, MutableState stateHolder, SetupViewModel repository, int mode) {
        this.mode = mode;
        this.scope = scope;
        this.stateHolder = stateHolder;
        this.repository = repository;
    }
}
