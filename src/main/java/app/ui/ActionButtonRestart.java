/*
 * Holds VaultScreens.ActionButton's arguments so that a recomposition can run the button again
 * with a Composer handed in at that time. The second invoke argument is read and discarded, and
 * the flag mask is derived anew from the stored one on each call.
 */
package app.ui;

import kotlin.jvm.functions.Function0;

public final class ActionButtonRestart implements kotlin.jvm.functions.Function2 {
   public final String label;
   public final Function0 onClick;
   public final androidx.compose.ui.Modifier modifier;
   public final boolean enabled;
   public final int changed;
   public final int defaults;

   /**
    * defaults is passed through untouched, while changed gets its low bit set before updateChangedFlags.
    */
   public ActionButtonRestart(String label, Function0 onClick, androidx.compose.ui.Modifier modifier, boolean enabled, int changed, int defaults) {
      this.label = label;
      this.onClick = onClick;
      this.modifier = modifier;
      this.enabled = enabled;
      this.changed = changed;
      this.defaults = defaults;
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      androidx.compose.runtime.Composer it = (androidx.compose.runtime.Composer)p1;
      ((Number)p2).intValue();
      // For example, a stored changed of 6 becomes 7 before updateChangedFlags adjusts it.
      int flags = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
      // label, onClick, modifier and enabled reach ActionButton in constructor order.
      VaultScreens.ActionButton(this.label, this.onClick, this.modifier, this.enabled, it, flags, this.defaults);
      return kotlin.Unit.INSTANCE;
   }
}
