/*
 * Runs one of two deferred actions chosen by kind, and the four untyped fields are cast
 * differently in each branch. Kind 0 submits the conflict choices gathered in a SnapshotStateMap
 * to BookSyncService on a coroutine. Kind 1 resets settings form state and switches the page to
 * Email. Any other kind does nothing and still returns Unit.
 */
package app.ui;

import folder.BookSyncService;
import folder.FolderConflictState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.runtime.snapshots.SnapshotStateMap;
import java.util.Map;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

public final class DeferredAction implements Function0 {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public DeferredAction(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                {
                    SnapshotStateMap owner = (SnapshotStateMap) this.first;
                    CoroutineScope scope = (CoroutineScope) this.second;
                    BookSyncService service = (BookSyncService) this.third;
                    FolderConflictState state = (FolderConflictState) this.fourth;
                    // The choices are copied into a plain map before launching, so the coroutine
                    // sends them as they were at this call even if the state map changes before it
                    // runs.
                    Map store = MapsKt.toMap(owner);
                    // launch returns at once, so invoke does not wait for applyConflictChoices to
                    // finish.
                    BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                        (Function2) (s, cont) -> service.applyConflictChoices(state.getBookId(), store, (Continuation) cont));
                    break;
                }
            case 1:
                {
                    State first = (MutableState) this.first;
                    MutableState second = (MutableState) this.second;
                    MutableState third = (MutableState) this.third;
                    MutableState fourth = (MutableState) this.fourth;
                    String value = (String) first.getValue();
                    // A null value in the first state becomes an empty string, so second never
                    // receives null here.
                    second.setValue(value == null ? "" : value);
                    third.setValue(null);
                    fourth.setValue(SettingsPage.Email);
                    break;
                }
        }
        return Unit.INSTANCE;
    }
}
