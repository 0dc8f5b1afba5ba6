/*
 * Pointer-input handler with two fixed setups, chosen by the constructor used and stored in mode.
 * The label constructor sets mode 0 and stores a String and a b_2. The other constructor sets mode
 * 1 and stores a CoroutineScope and a second MutableState in the same payload and handler fields.
 * invoke casts those fields back according to mode and passes the pointer scope to y1_2.
 */
package app.ui;

import androidx.compose.runtime.MutableState;
import androidx.compose.ui.input.pointer.PointerInputEventHandler;
import androidx.compose.ui.input.pointer.PointerInputScope;
import app.plugin.PluginConnector;
import ba.b_2;
import e0.n_2;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.CoroutineScope;
import z.y1_2;

public final class PointerInputAction implements PointerInputEventHandler {
    public final int mode;
    public final MutableState stateHolder;
    public final Object payload;
    public final Object handler;

    public PointerInputAction(MutableState stateHolder, String categoryLabel, b_2 onPinned) {
        this.mode = 0;
        this.stateHolder = stateHolder;
        this.payload = categoryLabel;
        this.handler = onPinned;
    }

    @Override
    public final Object invoke(PointerInputScope pointerScope, Continuation continuation) {
        switch (mode) {
            case 0: {
                String text = (String) this.payload;
                b_2 action = (b_2) this.handler;
                Object result = y1_2.e(pointerScope, new n_2(stateHolder, text, action, 1), continuation);
                // A suspended call returns COROUTINE_SUSPENDED unchanged so the caller suspends
                // too; any other result becomes Unit.
                return result != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : result;
            }
            default:
                // Mode 1 arrives here, and a new PluginConnector is built on every invocation from
                // the stored scope and stateHolder.
                PluginConnector connector = new PluginConnector((CoroutineScope) this.payload, stateHolder, null, 0);
                MutableState handlerState = (MutableState) this.handler;
                Object result = y1_2.d(pointerScope, connector, new StateSetterLambda(handlerState, 23), continuation);
                return result != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : result;
        }
    }

    public PointerInputAction(CoroutineScope syncController, MutableState showReport, MutableState host) {
        this.mode = 1;
        this.payload = syncController;
        this.stateHolder = showReport;
        this.handler = host;
    }
}
