/*
 * Stores an AiUiState and a kind so that invoke can redraw AiPanelKt.GeneratingProgress for that
 * state with the b1.u_2 passed in. invoke switches on kind and returns n9.z_2.a either way.
 */
package app.ui;

import completion.AiUiState;

public final class GeneratingProgressRestart implements ba.d_2 {
   public final int kind;
   public final AiUiState state;

   /**
    * changed is accepted but never stored. Both kinds draw GeneratingProgress with state and the
    * fixed value 1 for x.
    */
   public GeneratingProgressRestart(AiUiState state, int changed, int kind) {
      this.kind = kind;
      this.state = state;
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      int kind = this.kind;
      // p1 must be a b1.u_2 and p2 a non-null Number, or these casts throw.
      b1.u_2 it = (b1.u_2)p1;
      ((Number)p2).intValue();
      switch (kind) {
         case 0: {
            int flags = b1.b_2.x(1);
            AiPanelKt.GeneratingProgress(this.state, it, flags);
            break;
         }
         default: {
            int flags = b1.b_2.x(1);
            AiPanelKt.GeneratingProgress(this.state, it, flags);
            break;
         }
      }
      return n9.z_2.a;
   }
}
