package app.ui;

import java.util.List;
import kotlin.jvm.functions.Function1;

/**
 * Looks up the list element at the index given as a numeric argument, in the same way for every
 * kind, and returns null.
 */
public final class ListAction implements Function1 {
   public final int kind;
   public final List items;

   public ListAction(int kind, List items) {
      this.kind = kind;
      this.items = items;
   }

   @Override
   public final Object invoke(Object action) {
      switch (kind) {
         case 0: {
            // Any Number is accepted, so a Long 3 becomes index 3 and a Double 2.9 is truncated to
            // 2; a non-number throws ClassCastException.
            int index = ((Number)action).intValue();
            // List.get throws IndexOutOfBoundsException when the index is negative or not below
            // the list size.
            items.get(index);
            break;
         }
         case 1: {
            int index = ((Number)action).intValue();
            items.get(index);
            break;
         }
         case 2: {
            int index = ((Number)action).intValue();
            items.get(index);
            break;
         }
         default: {
            int index = ((Number)action).intValue();
            items.get(index);
            break;
         }
      }
      return null;
   }
}
