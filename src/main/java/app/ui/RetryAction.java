/*
 * Runs a stored action according to a menu's Boolean state: kind 0 calls the action only while
 * that state is false, and every other kind hands the state and the action to
 * VaultScreens.dismissMenu.
 */
package app.ui;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function0;

public final class RetryAction implements Function0 {
   public final int kind;
   public final Function0 action;
   public final MutableState menuState;

   public RetryAction(Function0 action, MutableState menuState, int kind) {
      this.kind = kind;
      this.action = action;
      this.menuState = menuState;
   }

   @Override
   public final Object invoke() {
      switch (kind) {
         case 0:
            // The value is unboxed from Boolean, so a null or non-Boolean state throws; when it is
            // true nothing runs and Unit is still returned.
            if (!(Boolean)menuState.getValue()) {
               this.action.invoke();
            }
            return kotlin.Unit.INSTANCE;
         // Kinds 1 to 5 and default all make the same dismissMenu call with the menu state and the
         // action, so kinds above 5 behave the same way.
         case 1: {
            Function0 action = this.action;
            VaultScreens.dismissMenu(menuState, action);
            break;
         }
         case 2: {
            Function0 action = this.action;
            VaultScreens.dismissMenu(menuState, action);
            break;
         }
         case 3: {
            Function0 action = this.action;
            VaultScreens.dismissMenu(menuState, action);
            break;
         }
         case 4: {
            Function0 action = this.action;
            VaultScreens.dismissMenu(menuState, action);
            break;
         }
         case 5: {
            Function0 action = this.action;
            VaultScreens.dismissMenu(menuState, action);
            break;
         }
         default: {
            Function0 action = this.action;
            VaultScreens.dismissMenu(menuState, action);
            break;
         }
      }
      // Unit is returned after any dismissMenu branch.
      return kotlin.Unit.INSTANCE;
   }
}
