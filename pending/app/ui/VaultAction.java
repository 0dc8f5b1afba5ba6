package app.ui;

import app.vault.VaultRepository;
import kotlin.jvm.functions.Function0;

public final class VaultAction implements Function0 {
   public final int kind;
   public final VaultRepository vaultRepository;

   public VaultAction(VaultRepository vaultRepository, int kind) {
      this.kind = kind;
      this.vaultRepository = vaultRepository;
   }

   @Override
   public final Object invoke() {
      switch (kind) {
         case 0:
            // Kind 0 only locks the vault.
            this.vaultRepository.lock();
            break;
         case 1: {
            VaultRepository vaultRepo = this.vaultRepository;
            // The stored key is written first, and the in-memory skipped flag is set to true after
            // it.
            vaultRepo.store.put("pelnenex_vault_skipped", "1");
            pa.v0_2 vaultSkipped = vaultRepo.vaultSkipped;
            Boolean skipped = Boolean.TRUE;
            vaultSkipped.m(null, skipped);
            break;
         }
         default: {
            // The default kind sets setupVisible to false, the opposite of what SkipAction kind 0
            // writes.
            pa.v0_2 setupVisible = this.vaultRepository.setupVisible;
            Boolean hidden = Boolean.FALSE;
            setupVisible.m(null, hidden);
            break;
         }
      }
      return n9.z_2.a;
   }
}
