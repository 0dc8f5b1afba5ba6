/*
 * Reads a Compose State and returns either a Boolean threshold test for kind 0 or the stored
 * Offset for any other kind.
 */
package app.ui;

import androidx.compose.runtime.State;
import androidx.compose.ui.geometry.Offset;
import kotlin.jvm.functions.Function0;

public final class MapAction implements Function0 {
   public final int kind;
   public final State state;

   public MapAction(State state, int kind) {
      this.kind = kind;
      this.state = state;
   }

   @Override
   public final Object invoke() {
      int kind = this.kind;
      State state = this.state;
      switch (kind) {
         case 0:
            // The comparison is strict, so 0.5 gives false and 0.51 gives true; a value that is
            // not a Number throws on the cast.
            return ((Number)state.getValue()).floatValue() > 0.5F;
         case 1: {
            // Kinds 1 and 2 both return the offset.
            return (Offset)state.getValue();
         }
         // This branch also catches every kind other than 0 and 1.
         default: {
            return (Offset)state.getValue();
         }
      }
   }
}
