/*
 * Hides the dialog and then refreshes the encryption notice from the current and pending states;
 * both branches run the same steps, so kind does not change the result.
 */
package app.ui;

import kotlin.jvm.functions.Function0;

public final class ResetAction implements Function0 {
   public final int kind;
   public final androidx.compose.runtime.MutableState dialogVisible;
   public final androidx.compose.runtime.State current;
   public final androidx.compose.runtime.MutableState pending;

   /**
    * current arrives as a MutableState and is kept in the field as a read-only State.
    */
   public ResetAction(androidx.compose.runtime.MutableState dialogVisible, androidx.compose.runtime.MutableState current, androidx.compose.runtime.MutableState pending, int kind) {
      this.kind = kind;
      this.dialogVisible = dialogVisible;
      this.current = current;
      this.pending = pending;
   }

   @Override
   public final Object invoke() {
      switch (kind) {
         case 0: {
            // The dialog is hidden first, and only afterwards does updateEncryptionNotice receive
            // current and pending; dialogVisible itself is not passed to that call.
            Boolean hidden = Boolean.FALSE;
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
      // Unit is returned on both paths.
      return kotlin.Unit.INSTANCE;
   }
}
