package app.ui;

import app.vault.VaultRepository;
import kotlin.jvm.functions.Function0;

public final class SkipAction implements Function0 {
   public final int kind;
   public final VaultRepository vaultRepository;
   public final Function0 onDone;

   public SkipAction(VaultRepository vaultRepository, Function0 onDone, int kind) {
      this.kind = kind;
      this.vaultRepository = vaultRepository;
      this.onDone = onDone;
   }

   @Override
   public final Object invoke() {
      switch (kind) {
         case 0: {
            // Kind 0 sets setupVisible to true through m and then calls onDone.
            pa.v0_2 setupVisible = vaultRepository.setupVisible;
            Boolean shown = Boolean.TRUE;
            setupVisible.m(null, shown);
            onDone.invoke();
            break;
         }
         default: {
            // In both kinds, onDone runs only after the repository call has returned.
            vaultRepository.skipVault();
            onDone.invoke();
            break;
         }
      }
      return n9.z_2.a;
   }
}
