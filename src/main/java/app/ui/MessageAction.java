/*
 * Passes the stored message to the handler, and the order of the constructor arguments decides
 * whether an empty message is skipped.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class MessageAction implements Function0 {
   public final int kind;
   public final Function1 handler;
   public final String message;

   /**
    * Putting the handler first sets kind 1, which always forwards the message, even when it is
    * empty.
    */
   public MessageAction(Function1 handler, String message) {
      this.kind = 1;
      this.handler = handler;
      this.message = message;
   }

   /**
    * Putting the message first sets kind 0, which forwards only a non-empty message, so "" causes
    * no call.
    */
   public MessageAction(String message, Function1 handler) {
      this.kind = 0;
      this.message = message;
      this.handler = handler;
   }

   @Override
   public final Object invoke() {
      switch (kind) {
         case 0: {
            String initialize = this.message;
            if (initialize.length() > 0) {
               handler.invoke(initialize);
            }
            return Unit.INSTANCE;
         }
         default: {
            handler.invoke(this.message);
            return Unit.INSTANCE;
         }
      }
   }
}
