package app.ui;

import kotlin.jvm.functions.Function0;

public final class MapAction implements Function0 {
   public final int kind;
   public final b1.l3_2 state;

   public MapAction(b1.l3_2 state, int kind) {
      this.kind = kind;
      this.state = state;
   }

   @Override
   public final Object invoke() {
      int kind = this.kind;
      b1.l3_2 state = this.state;
      switch (kind) {
         case 0:
            // Kind 0 turns the number into a flag that is true only above 0.5, so exactly 0.5
            // gives false.
            return ((Number)state.getValue()).floatValue() > 0.5F;
         case 1: {
            // Kinds 1 and 2 both read the packed long and wrap it in a new t1.b_2.
            long packed = ((t1.b_2)state.getValue()).a;
            return new t1.b_2(packed);
         }
         default: {
            t.k_2 spec = w0.m0_2.a;
            long packed = ((t1.b_2)state.getValue()).a;
            return new t1.b_2(packed);
         }
      }
   }
}
