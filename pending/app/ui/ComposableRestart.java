/*
 * Stores four untyped values and a changed mask, and when invoked with a composer, routes them to
 * ConfirmDialog, ActionButton or content.e depending on kind. Each branch passes changed through
 * b1.b_2.x after setting its low bit and returns n9.z_2.a.
 */
package app.ui;

import kotlin.jvm.functions.Function0;

/**
 * One two-argument callback whose behaviour depends on kind. The four Object slots hold
 * differently typed values for each kind, so each branch casts them back. A wrong kind for the
 * stored values throws ClassCastException.
 */
public final class ComposableRestart implements ba.d_2 {
   // Selects which of the merged composable lambdas this instance stands for.
   public final int kind;
   public final Object first;
   public final Object second;
   public final Object third;
   public final Object fourth;
   public final int changed;

   /**
    * This constructor takes kind as given, so kind 0 and the default branch are reached only
    * through it.
    */
   public ComposableRestart(Object first, Object second, Object third, Object fourth, int changed, int kind) {
      this.kind = kind;
      this.first = first;
      this.second = second;
      this.third = third;
      this.fourth = fourth;
      this.changed = changed;
   }

   /**
    * This is the kind 1 form. The handler goes into third and the label into first, which matches
    * the casts in case 1.
    */
   public ComposableRestart(Function0 handler, String label, String icon, j1.d_2 action, int changed) {
      this.kind = 1;
      this.third = handler;
      this.first = label;
      this.second = icon;
      this.fourth = action;
      this.changed = changed;
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      // The second argument is only cast to Number, and its value is never read.
      b1.u_2 it = (b1.u_2)p1;
      switch (kind) {
         case 0: {
            String title = (String)this.first;
            String subtitle = (String)this.second;
            Function0 icon = (Function0)this.third;
            Function0 isActive = (Function0)this.fourth;
            ((Number)p2).intValue();
            // With changed 4, x receives 5 here.
            VaultScreens.ConfirmDialog(title, subtitle, icon, isActive, it, b1.b_2.x(this.changed | 1));
            break;
         }
         case 1: {
            Function0 handler = (Function0)this.third;
            String label = (String)this.first;
            String icon = (String)this.second;
            j1.d_2 action = (j1.d_2)this.fourth;
            ((Number)p2).intValue();
            EditorScreenKt.ActionButton(handler, label, icon, action, it, b1.b_2.x(this.changed | 1));
            break;
         }
         default: {
            j1.d_2 content = (j1.d_2)this.first;
            ((Number)p2).intValue();
            // This branch sets the low bit after x is applied, while the other branches set it on
            // changed before the call.
            int flags = b1.b_2.x(this.changed) | 1;
            // second, third and fourth reach content.e uncast, so only content.e checks their
            // types.
            content.e(this.second, this.third, this.fourth, it, flags);
            break;
         }
      }
      return n9.z_2.a;
   }
}
