/*
 * Calls VaultScreens.headerWithSubtitle again with the stored title, subtitle, colour and defaults
 * when invoked with a Composer. The second argument is unboxed and ignored.
 */
package app.ui;

public final class HeaderWithSubtitleRestart implements kotlin.jvm.functions.Function2 {
   public final String title;
   public final String subtitle;
   public final long color;
   /**
    * defaults goes to headerWithSubtitle as its last argument, after the flags.
    */
   public final int defaults;

   /**
    * changed is accepted but never stored. invoke always passes 7 to updateChangedFlags and forwards defaults
    * unchanged.
    */
   public HeaderWithSubtitleRestart(String title, String subtitle, long color, int changed, int defaults) {
      this.title = title;
      this.subtitle = subtitle;
      this.color = color;
      this.defaults = defaults;
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      androidx.compose.runtime.Composer it = (androidx.compose.runtime.Composer)p1;
      ((Number)p2).intValue();
      int flags = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(7);
      VaultScreens.headerWithSubtitle(this.title, this.subtitle, this.color, it, flags, this.defaults);
      return kotlin.Unit.INSTANCE;
   }
}
