package app.ui;

import kotlin.jvm.functions.Function0;

/**
 * Hides the dialog and then refreshes the encryption notice from current and pending. Both kinds
 * do the same steps.
 */
public final class ResetAction implements Function0 {
   public final int kind;
   public final b1.j1_2 dialogVisible;
   public final b1.l3_2 current;
   public final b1.j1_2 pending;

   /**
    * current arrives as j1_2 and is kept in the field under the l3_2 type.
    */
   public ResetAction(b1.j1_2 dialogVisible, b1.j1_2 current, b1.j1_2 pending, int kind) {
      this.kind = kind;
      this.dialogVisible = dialogVisible;
      this.current = current;
      this.pending = pending;
   }

   @Override
   public final Object invoke() {
      switch (kind) {
         case 0: {
            Boolean hidden = Boolean.FALSE;
            // The dialog flag is cleared before the notice update runs.
            dialogVisible.setValue(hidden);
            SyncStatusKt.updateEncryptionNotice(current, pending);
            break;
         }
         default: {
            Boolean hidden = Boolean.FALSE;
            dialogVisible.setValue(hidden);
            SyncStatusKt.updateEncryptionNotice(current, pending);
            break;
         }
      }
      return n9.z_2.a;
   }
}
