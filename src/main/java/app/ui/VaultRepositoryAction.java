/*
 * A callback that performs one vault change fixed at construction by kind: 0 locks, 1 records a
 * skipped set-up, and any other value hides the set-up overlay. Unlike VaultOfferAction it calls
 * nothing afterwards.
 */
package app.ui;

import app.vault.VaultRepository;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class VaultRepositoryAction implements Function0<Unit> {
   public final int kind;
   public final VaultRepository vaultRepository;

   public VaultRepositoryAction(VaultRepository vaultRepository, int kind) {
      this.kind = kind;
      this.vaultRepository = vaultRepository;
   }

   @Override
   public final Unit invoke() {
      switch (kind) {
         case 0:
            // Kind 0 only locks the vault.
            this.vaultRepository.lock();
            break;
         case 1: {
            VaultRepository vaultRepo = this.vaultRepository;
            // The stored key is written first, and the in-memory skipped flag is set to true after
            // it.
            vaultRepo.getStore().putString("pelnenex_vault_skipped", "1");
            MutableStateFlow vaultSkipped = vaultRepo.getVaultSkipped();
            Boolean skipped = Boolean.TRUE;
            // VaultUnlockDialog reads this flow: with no vault, a true skipped flag keeps the
            // overlay hidden.
            vaultSkipped.setValue(skipped);
            break;
         }
         default: {
            // The default kind sets setupVisible to false, the opposite of what VaultOfferAction kind 0
            // writes.
            MutableStateFlow setupVisible = this.vaultRepository.getSetupVisible();
            Boolean hidden = Boolean.FALSE;
            // VaultUnlockDialog shows a locked vault only while setupVisible is true, so this
            // hides the overlay in that state.
            setupVisible.setValue(hidden);
            break;
         }
      }
      return Unit.INSTANCE;
   }
}
