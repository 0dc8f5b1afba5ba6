/*
 * Calls FolderPickerDialog again for the same holder when invoked with a Composer. It passes the
 * stored changed value, with its lowest bit set, through updateChangedFlags.
 */
package app.ui;

import completion.StateSlot;

/**
 * Both kinds make the same folderPicker call, so kind does not change what happens here.
 */
public final class FolderPickerDialogRestart implements kotlin.jvm.functions.Function2 {
   public final int kind;
   public final StateSlot holder;
   public final int changed;

   public FolderPickerDialogRestart(StateSlot holder, int changed, int kind) {
      this.kind = kind;
      this.holder = holder;
      this.changed = changed;
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      int kind = this.kind;
      androidx.compose.runtime.Composer it = (androidx.compose.runtime.Composer)p1;
      ((Number)p2).intValue();
      switch (kind) {
         case 0: {
            // The low bit of changed is set before the value reaches updateChangedFlags.
            int flags = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
            FolderPickerDialogKt.FolderPickerDialog(this.holder, it, flags);
            break;
         }
         default: {
            // As in case 0: for example, a stored changed of 4 reaches updateChangedFlags as 5.
            int flags = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
            FolderPickerDialogKt.FolderPickerDialog(this.holder, it, flags);
            break;
         }
      }

      return kotlin.Unit.INSTANCE;
   }
}
