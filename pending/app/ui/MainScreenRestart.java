/*
 * Captures the editor, sync service, repositories, view model, items list, pending-request slot,
 * screen state and enabled flag that SyncStatusKt.showMainScreen needs, and replays that call
 * whenever invoke runs. The constructor only assigns fields, and no work happens until invoke.
 * invoke casts its first argument to b1.u_2, checks that the second is a Number, and passes
 * b1.b_2.x(262145) as the final value. The fields hold final references, so each invoke sees the
 * current contents of items and the other objects but never a different object.
 */
package app.ui;

import app.auth.AuthRepository;
import app.billing.BillingRepository;
import app.pelnenex.data.BookRepository;
import app.editor.BookEditor;
import app.llm.OnDeviceLlmRepository;
import app.llm.EndpointLlmRepository;
import security.BiometricUnlock;
import app.sync.BookSyncService;
import app.vault.VaultBooks;
import app.vault.VaultRepository;
import completion.CompletionViewModel;
import completion.StateSlot;
import java.util.ArrayList;

/**
 * Holds every dependency of showMainScreen and replays that call with them. items and enabled are
 * passed on exactly as given.
 */
public final class MainScreenRestart implements ba.d_2 {
   public final BookEditor editor;
   public final BookSyncService syncService;
   public final AuthRepository authRepository;
   public final VaultRepository vaultRepository;
   public final VaultBooks novelStore;
   public final BiometricUnlock biometricUnlock;
   public final CompletionViewModel completionViewModel;
   public final BillingRepository billingRepository;
   public final EndpointLlmRepository endpointLlmRepository;
   public final OnDeviceLlmRepository onDeviceLlmRepository;
   /**
    * The field is declared as the concrete ArrayList type, so callers must supply an ArrayList and
    * not just any List.
    */
   public final ArrayList items;
   public final StateSlot pendingRequests;
   public final t.b1_2 screenState;
   public final BookRepository bookRepository;
   public final boolean enabled;

   /**
    * changed is accepted but never stored, because invoke uses a fixed flag value instead.
    */
   public MainScreenRestart(BookEditor editor, BookSyncService syncService, AuthRepository authRepository, VaultRepository vaultRepository, VaultBooks novelStore, BiometricUnlock biometricUnlock, CompletionViewModel completionViewModel, BillingRepository billingRepository, EndpointLlmRepository endpointLlmRepository, OnDeviceLlmRepository onDeviceLlmRepository, ArrayList items, StateSlot pendingRequests, t.b1_2 screenState, BookRepository bookRepository, boolean enabled, int changed) {
      this.editor = editor;
      this.syncService = syncService;
      this.authRepository = authRepository;
      this.vaultRepository = vaultRepository;
      this.novelStore = novelStore;
      this.biometricUnlock = biometricUnlock;
      this.completionViewModel = completionViewModel;
      this.billingRepository = billingRepository;
      this.endpointLlmRepository = endpointLlmRepository;
      this.onDeviceLlmRepository = onDeviceLlmRepository;
      this.items = items;
      this.pendingRequests = pendingRequests;
      this.screenState = screenState;
      this.bookRepository = bookRepository;
      this.enabled = enabled;
   }

   /**
    * p1 must be a b1.u_2 and p2 a non-null Number, or a cast throws before showMainScreen runs.
    * The value of p2 is read and then discarded.
    */
   @Override
   public final Object invoke(Object p1, Object p2) {
      // The first argument goes to showMainScreen second to last, after all captured values.
      b1.u_2 state = (b1.u_2)p1;
      ((Number)p2).intValue();
      // 262145 is 0x40001, which has bit 18 and bit 0 set.
      int flags = b1.b_2.x(262145);
      // Argument order must match the parameter order of showMainScreen, with fourteen positional
      // values.
      SyncStatusKt.showMainScreen(editor, syncService, authRepository, vaultRepository, novelStore, biometricUnlock, completionViewModel, billingRepository, endpointLlmRepository, onDeviceLlmRepository, items, pendingRequests, screenState, bookRepository, enabled, state, flags);
      // Always returns n9.z_2.a once showMainScreen has returned.
      return n9.z_2.a;
   }
}
