package app.ui;

import kotlin.jvm.functions.Function0;

/**
 * Replays showOfflinePill with the captured flag and click callback. The low bit of changed is set
 * before it goes to x.
 */
public final class FlagAction implements ba.d_2 {
   public final boolean enabled;
   public final Function0 onClick;
   public final int changed;

   public FlagAction(boolean enabled, Function0 onClick, int changed) {
      this.enabled = enabled;
      this.onClick = onClick;
      this.changed = changed;
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      b1.u_2 it = (b1.u_2)p1;
      ((Number)p2).intValue();
      int flags = b1.b_2.x(this.changed | 1);
      SyncStatusKt.showOfflinePill(this.enabled, this.onClick, it, flags);
      return n9.z_2.a;
   }
}
