/*
 * Holds a message and four Function0 callbacks so that invoke can redraw
 * AiPanelKt.RemoteContinuationPrompt with them and the b1.u_2 it is given. Every invoke passes the
 * same stored values and returns n9.z_2.a.
 */
package app.ui;

import kotlin.jvm.functions.Function0;

public final class RemoteContinuationPromptRestart implements ba.d_2 {
   public final String message;
   public final Function0 onConfirm;
   public final Function0 onCancel;
   public final Function0 onRetry;
   public final Function0 onClose;

   /**
    * changed is accepted but never stored, and invoke always passes 1 to x.
    */
   public RemoteContinuationPromptRestart(String message, Function0 onConfirm, Function0 onCancel, Function0 onRetry, Function0 onClose, int changed) {
      this.message = message;
      this.onConfirm = onConfirm;
      this.onCancel = onCancel;
      this.onRetry = onRetry;
      this.onClose = onClose;
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      // p1 must be a b1.u_2 and p2 a non-null Number, or a cast fails before the prompt is drawn.
      b1.u_2 it = (b1.u_2)p1;
      ((Number)p2).intValue();
      int flags = b1.b_2.x(1);
      // The message and the four callbacks reach RemoteContinuationPrompt in constructor order.
      AiPanelKt.RemoteContinuationPrompt(this.message, this.onConfirm, this.onCancel, this.onRetry, this.onClose, it, flags);
      return n9.z_2.a;
   }
}
