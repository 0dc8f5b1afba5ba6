/*
 * Repeats either a cloud conflicts screen call or a plugin panel call, depending on mode, using a
 * stored target and change mask. The first constructor stores the caller's mode and a
 * BookSyncService. The second fixes mode 2 and stores a Modifier, so target's type must fit mode
 * for the cast in invoke to succeed. invoke checks that the second argument is an Integer, builds
 * flags through b_2.updateChangedFlags and returns Unit.INSTANCE.
 */
package app.ui;

import androidx.compose.runtime.Composer;
import app.plugin.PluginUi;
import app.sync.BookSyncService;
import app.compose.state.b_2;
import ba.d_2;
import kotlin.Unit;
import n1.Modifier;

public final class ConflictsOrPanelRestart implements d_2 {
    public final int mode;
    public final Object target;
    public final int changedBits;

    /**
     * Modes 0 and 1 show the same conflicts screen, and in both target must be a BookSyncService.
     */
    public ConflictsOrPanelRestart(BookSyncService syncController, int changedBits, int mode) {
        // mode is stored as given, so a value of 2 or more here sends a BookSyncService to the
        // Modifier cast, which throws ClassCastException.
        this.mode = mode;
        this.target = syncController;
        this.changedBits = changedBits;
    }

    @Override
    public final Object invoke(Object input, Object changed) {
        switch (mode) {
            case 0: {
                BookSyncService sync = (BookSyncService) target;
                Composer composer = (Composer) input;
                ((Integer) changed).intValue();
                // With changedBits 4, updateChangedFlags receives 5.
                int flags = b_2.updateChangedFlags(changedBits | 1);
                VaultScreens.CloudConflictsScreen(sync, composer, flags);
                break;
            }
            case 1: {
                BookSyncService sync = (BookSyncService) target;
                Composer composer = (Composer) input;
                ((Integer) changed).intValue();
                int flags = b_2.updateChangedFlags(changedBits | 1);
                VaultScreens.CloudConflictsScreen(sync, composer, flags);
                break;
            }
            default: {
                Modifier modifier = (Modifier) target;
                Composer composer = (Composer) input;
                ((Integer) changed).getClass();
                // The flags come from the constant 1 here. changedBits goes to showPanel as a
                // separate argument.
                int flags = b_2.updateChangedFlags(1);
                PluginUi.showPanel(modifier, composer, flags, changedBits);
                break;
            }
        }
        return Unit.INSTANCE;
    }

    /**
     * The mode argument is not stored: this constructor always selects mode 2, so invoke casts
     * target to Modifier.
     */
    public ConflictsOrPanelRestart(Modifier content, int mode, int changedBits) {
        this.mode = 2;
        this.target = content;
        this.changedBits = changedBits;
    }
}
