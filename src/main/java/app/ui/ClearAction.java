/*
 * Calls select(null) on the FolderPickRequest; both branches do this, so the kind value never
 * changes the outcome.
 */
package app.ui;

import folder.FolderPickRequest;
import kotlin.jvm.functions.Function0;

public final class ClearAction implements Function0 {
   public final int kind;
   public final FolderPickRequest gate;

   public ClearAction(FolderPickRequest gate, int kind) {
      this.kind = kind;
      this.gate = gate;
   }

   @Override
   public final Object invoke() {
      switch (kind) {
         case 0:
            gate.select(null);
            break;
         default:
            gate.select(null);
            break;
      }
      // Unit is returned whichever branch ran.
      return kotlin.Unit.INSTANCE;
   }
}
