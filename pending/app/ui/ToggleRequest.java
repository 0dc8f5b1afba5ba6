package app.ui;

import kotlin.jvm.functions.Function0;

public final class ToggleRequest implements ba.d_2 {
   public final String label;
   public final Function0 onClick;
   public final n1.p modifier;
   public final boolean enabled;
   public final int changed;
   public final int defaults;

   /**
    * defaults is passed through untouched, while changed gets its low bit set before x.
    */
   public ToggleRequest(String label, Function0 onClick, n1.p modifier, boolean enabled, int changed, int defaults) {
      this.label = label;
      this.onClick = onClick;
      this.modifier = modifier;
      this.enabled = enabled;
      this.changed = changed;
      this.defaults = defaults;
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      b1.u_2 it = (b1.u_2)p1;
      ((Number)p2).intValue();
      int flags = b1.b_2.x(this.changed | 1);
      // label, onClick, modifier and enabled reach ActionButton in constructor order.
      VaultScreens.ActionButton(this.label, this.onClick, this.modifier, this.enabled, it, flags, this.defaults);
      return n9.z_2.a;
   }
}
