/*
 * Runs an index-based action. Kind 0 passes index to a callback. Any other kind asks a
 * selectable's text layout which line holds that character offset.
 */
package app.ui;

import androidx.compose.foundation.text.selection.SelectableInfo;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class IndexAction implements Function0 {
   public final int kind;
   public final Object target;
   public final int index;

   /**
    * Parameters come in the order index, kind, target. The type of target must match kind, or the
    * cast in invoke throws.
    */
   public IndexAction(int index, int kind, Object target) {
      this.kind = kind;
      this.target = target;
      this.index = index;
   }

   @Override
   public final Object invoke() {
      switch (kind) {
         case 0: {
            ((Function1)target).invoke(index);
            return Unit.INSTANCE;
         }
         default:
            return ((SelectableInfo)target).getTextLayoutResult().getMultiParagraph().getLineForOffset(index);
      }
   }
}
