package app.ui;

import kotlin.jvm.functions.Function0;

public final class StateSwitchAction implements Function0 {
   public final int kind;
   public final b1.j1_2 stepState;
   public final b1.j1_2 destinationState;

   public StateSwitchAction(b1.j1_2 stepState, b1.j1_2 destinationState, int kind) {
      this.kind = kind;
      this.stepState = stepState;
      this.destinationState = destinationState;
   }

   @Override
   public final Object invoke() {
      switch (kind) {
         // Each kind sets one state and clears the other. Kind 0 picks ChangePass with no setup
         // step, and the other kinds pick a setup step with no destination.
         case 0: {
            stepState.setValue(null);
            AccountDestination destination = AccountDestination.ChangePass;
            destinationState.setValue(destination);
            break;
         }
         case 1: {
            // Kind 1 goes to Recover, and any other non-zero kind goes to Locked.
            VaultSetupStep step = VaultSetupStep.Recover;
            stepState.setValue(step);
            destinationState.setValue(null);
            break;
         }
         default: {
            VaultSetupStep step = VaultSetupStep.Locked;
            stepState.setValue(step);
            destinationState.setValue(null);
            break;
         }
      }
      return n9.z_2.a;
   }
}
