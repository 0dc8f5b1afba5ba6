package app.ui;

import kotlin.jvm.functions.Function0;

public final class ProviderAction implements Function0 {
   public final int kind;
   public final Object target;
   public final int index;

   /**
    * Parameters come in the order index, kind, target. The type of target must match kind, or the
    * cast in invoke throws.
    */
   public ProviderAction(int index, int kind, Object target) {
      this.kind = kind;
      this.target = target;
      this.index = index;
   }

   @Override
   public final Object invoke() {
      switch (kind) {
         case 0: {
            ((ba.b_2)target).invoke(index);
            return n9.z_2.a;
         }
         case 1: {
            ((s0.t0_2)target).R0(index);
            // Kind 1 always returns true once R0 has returned.
            return Boolean.TRUE;
         }
         default:
            return ((x2.j0_2)((androidx.datastore.preferences.protobuf.j_2)target).e).b.d(index);
      }
   }
}
