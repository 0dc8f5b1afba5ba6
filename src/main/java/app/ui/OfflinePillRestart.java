/*
 * Packs one showOfflinePill call into a two-argument function. The constructor captures the call's
 * inputs and invoke supplies the Composer, so the pill can be drawn again later without its
 * caller.
 */
package app.ui;

import kotlin.jvm.functions.Function0;

/**
 * Replays showOfflinePill with the captured flag and click callback. The low bit of changed is set
 * before it goes to updateChangedFlags.
 */
public final class OfflinePillRestart implements kotlin.jvm.functions.Function2 {
   public final boolean enabled;
   public final Function0 onClick;
   public final int changed;

   public OfflinePillRestart(boolean enabled, Function0 onClick, int changed) {
      this.enabled = enabled;
      this.onClick = onClick;
      this.changed = changed;
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      // The second argument must be a Number. It is read and discarded, because the stored changed
      // bits are used instead.
      androidx.compose.runtime.Composer it = (androidx.compose.runtime.Composer)p1;
      ((Number)p2).intValue();
      // For example, a stored changed of 4 is passed on as 5.
      int flags = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
      SyncStatusKt.showOfflinePill(this.enabled, this.onClick, it, flags);
      return kotlin.Unit.INSTANCE;
   }
}
