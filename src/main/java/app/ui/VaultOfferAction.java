/*
 * A callback that either reopens the vault set-up overlay by setting setupVisible (kind 0) or
 * removes the skip record through clearVaultSkip (any other kind), then calls onDone.
 */
package app.ui;

import app.vault.VaultRepository;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class VaultOfferAction implements Function0<Unit> {
   public final int kind;
   public final VaultRepository vaultRepository;
   /**
    * Invoked with no arguments; whatever it returns is ignored.
    */
   public final Function0 onDone;

   public VaultOfferAction(VaultRepository vaultRepository, Function0 onDone, int kind) {
      this.kind = kind;
      this.vaultRepository = vaultRepository;
      this.onDone = onDone;
   }

   @Override
   public final Unit invoke() {
      // Any kind other than 0, negative values included, takes the clearVaultSkip branch.
      switch (kind) {
         case 0: {
            // Kind 0 sets setupVisible to true through getSetupVisible and then calls onDone.
            MutableStateFlow setupVisible = vaultRepository.getSetupVisible();
            Boolean shown = Boolean.TRUE;
            setupVisible.setValue(shown);
            onDone.invoke();
            break;
         }
         default: {
            // In both kinds, onDone runs only after the repository call has returned.
            vaultRepository.clearVaultSkip();
            onDone.invoke();
            break;
         }
      }
      return Unit.INSTANCE;
   }
}
