/*
 * A no-argument callback that moves the vault flow by writing two shared MutableState values. The
 * constructor fixes which switch it performs. Each invoke writes both states, so a setup step and
 * a settings destination are never left set together.
 */
package app.ui;

import androidx.compose.runtime.MutableState;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class StepSwitchAction implements Function0<Unit> {
   public final int kind;
   public final MutableState stepState;
   public final MutableState destinationState;

   /**
    * The argument order differs from the field order: the two states come first and the kind comes
    * last.
    */
   public StepSwitchAction(MutableState stepState, MutableState destinationState, int kind) {
      this.kind = kind;
      this.stepState = stepState;
      this.destinationState = destinationState;
   }

   @Override
   public final Unit invoke() {
      switch (kind) {
         // Each kind sets one state and clears the other. Kind 0 picks ChangePass with no setup
         // step, and the other kinds pick a setup step with no destination.
         case 0: {
            stepState.setValue(null);
            SettingsPage destination = SettingsPage.ChangePass;
            destinationState.setValue(destination);
            break;
         }
         case 1: {
            // Kind 1 goes to Recover, and any other non-zero kind goes to Locked.
            VaultStep step = VaultStep.Recover;
            stepState.setValue(step);
            destinationState.setValue(null);
            break;
         }
         default: {
            VaultStep step = VaultStep.Locked;
            stepState.setValue(step);
            destinationState.setValue(null);
            break;
         }
      }
      // Returning Unit.INSTANCE satisfies Function0<Unit>, so Kotlin code can take this object
      // where a () -> Unit is expected.
      return Unit.INSTANCE;
   }
}
