/*
 * Stores the arguments of one ActionButtons call so the call can be repeated with a composer
 * passed in. invoke casts p1 to the composer type, reads p2 as a Number only for its type check,
 * and calls ActionButtons with the stored state, enabled flag and five callbacks. The same value
 * is returned after every call.
 */
package app.ui;

import completion.AiUiState;
import kotlin.jvm.functions.Function0;

/**
 * Every kind calls ActionButtons with the same seven captured values, so kind does not change the
 * outcome.
 */
public final class ActionButtonsRestart implements ba.d_2 {
   public final int kind;
   public final AiUiState state;
   public final boolean enabled;
   public final Function0 onAccept;
   public final Function0 onReject;
   public final Function0 onRetry;
   public final Function0 onStopClick;
   public final Function0 onDismiss;

   /**
    * changed is accepted but never stored. Every branch passes the fixed value 1 to x instead.
    */
   public ActionButtonsRestart(AiUiState state, boolean enabled, Function0 onAccept, Function0 onReject, Function0 onRetry, Function0 onStopClick, Function0 onDismiss, int changed, int kind) {
      // The callbacks are stored as given and passed on in this same order, so swapping two
      // constructor arguments swaps their roles in ActionButtons.
      this.kind = kind;
      this.state = state;
      this.enabled = enabled;
      this.onAccept = onAccept;
      this.onReject = onReject;
      this.onRetry = onRetry;
      this.onStopClick = onStopClick;
      this.onDismiss = onDismiss;
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      switch (kind) {
         case 0: {
            // p1 is cast inside each branch, so a wrong argument type fails only when invoked.
            b1.u_2 it = (b1.u_2)p1;
            ((Number)p2).intValue();
            int flags = b1.b_2.x(1);
            AiPanelKt.ActionButtons(state, enabled, onAccept, onReject, onRetry, onStopClick, onDismiss, it, flags);
            break;
         }
         case 1: {
            b1.u_2 it = (b1.u_2)p1;
            ((Number)p2).intValue();
            int flags = b1.b_2.x(1);
            AiPanelKt.ActionButtons(state, enabled, onAccept, onReject, onRetry, onStopClick, onDismiss, it, flags);
            break;
         }
         default: {
            b1.u_2 it = (b1.u_2)p1;
            ((Number)p2).intValue();
            int flags = b1.b_2.x(1);
            AiPanelKt.ActionButtons(state, enabled, onAccept, onReject, onRetry, onStopClick, onDismiss, it, flags);
            break;
         }
      }
      // n9.z_2.a is returned for every kind, whatever ActionButtons does.
      return n9.z_2.a;
   }
}
