package app.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import completion.AiUiState;

public final class SessionAction2 implements Function2 {
   public final int kind;
   public final AiUiState state;

   /**
    * changed is accepted but never stored. Both kinds draw GeneratingProgress with state and the
    * fixed value 1 for x.
    */
   public SessionAction2(AiUiState state, int changed, int kind) {
      this.kind = kind;
      this.state = state;
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      int kind = this.kind;
      Composer it = (Composer) p1;
      ((Number)p2).intValue();
      switch (kind) {
         case 0: {
            int flags = RecomposeScopeImplKt.updateChangedFlags(1);
            AiPanelKt.GeneratingProgress(this.state, it, flags);
            break;
         }
         default: {
            int flags = RecomposeScopeImplKt.updateChangedFlags(1);
            AiPanelKt.GeneratingProgress(this.state, it, flags);
            break;
         }
      }
      return Unit.INSTANCE;
   }
}
