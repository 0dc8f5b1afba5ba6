/*
 * Captures the suggestion text, its DiffResult, an insert callback, a long color, an enabled flag
 * and a changed value. invoke repeats AiPanelKt.SuggestionText with them plus the b1.u_2 it
 * receives, then returns n9.z_2.a.
 */
package app.ui;

import completion.DiffResult;

/**
 * Replays SuggestionText with the captured suggestion, diff and insert callback.
 */
public final class SuggestionTextRestart implements ba.d_2 {
   public final String suggestion;
   public final DiffResult diffResult;
   public final ba.b_2 onInsert;
   public final long color;
   public final boolean enabled;
   public final int changed;

   public SuggestionTextRestart(String suggestion, DiffResult diffResult, ba.b_2 onInsert, long color, boolean enabled, int changed) {
      this.suggestion = suggestion;
      this.diffResult = diffResult;
      this.onInsert = onInsert;
      this.color = color;
      this.enabled = enabled;
      this.changed = changed;
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      // p1 must be a b1.u_2 and p2 a non-null Number, or a cast throws.
      b1.u_2 it = (b1.u_2)p1;
      ((Number)p2).intValue();
      // color travels as a raw long, and changed gets its low bit set before x.
      int flags = b1.b_2.x(this.changed | 1);
      AiPanelKt.SuggestionText(this.suggestion, this.diffResult, this.onInsert, this.color, this.enabled, it, flags);
      return n9.z_2.a;
   }
}
