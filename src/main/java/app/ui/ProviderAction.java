package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ProviderAction implements Function0 {
   public final int kind;
   public final Object target;
   public final int index;

   /**
    * Parameters come in the order index, kind, target. Calls target, an (Int) -> Unit callback,
    * with index.
    */
   public ProviderAction(int index, int kind, Object target) {
      this.kind = kind;
      this.target = target;
      this.index = index;
   }

   @Override
   public final Object invoke() {
      ((Function1)target).invoke(index);
      return Unit.INSTANCE;
   }
}
