/*
 * Stores the arguments of one text call plus a kind that picks which VaultScreens function invoke
 * repeats. Both paths pass the b1.u_2 that invoke receives and return n9.z_2.a.
 */
package app.ui;

public final class VaultTextRestart implements ba.d_2 {
   public final int kind;
   public final String text;
   public final long color;
   public final int changed;
   public final int defaults;

   /**
    * color is a raw long passed through unchanged, and defaults goes through alongside it.
    */
   public VaultTextRestart(String text, long color, int changed, int defaults, int kind) {
      this.kind = kind;
      this.text = text;
      this.color = color;
      this.changed = changed;
      this.defaults = defaults;
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      switch (kind) {
         // Kind 0 draws the text as HintText, and any other kind draws BodyText with the same
         // text, color and defaults.
         case 0: {
            // p1 must be a b1.u_2 and p2 a non-null Number, or a cast throws.
            b1.u_2 it = (b1.u_2)p1;
            ((Number)p2).intValue();
            // changed = 0 reaches x as 1, and changed = 6 reaches it as 7. defaults is passed on
            // as stored.
            int flags = b1.b_2.x(this.changed | 1);
            VaultScreens.HintText(this.text, this.color, it, flags, this.defaults);
            break;
         }
         default: {
            b1.u_2 it = (b1.u_2)p1;
            ((Number)p2).intValue();
            int flags = b1.b_2.x(this.changed | 1);
            VaultScreens.BodyText(this.text, this.color, it, flags, this.defaults);
            break;
         }
      }
      return n9.z_2.a;
   }
}
