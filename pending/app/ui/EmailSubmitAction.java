package app.ui;

import app.vault.VaultRepository;
import kotlin.jvm.functions.Function0;

public final class EmailSubmitAction implements Function0 {
   public final ma.a0_2 scope;
   public final b1.j1_2 emailInput;
   public final b1.j1_2 errorMessage;
   public final b1.j1_2 loading;
   public final VaultRepository vaultRepository;
   public final b1.j1_2 currentEmail;
   public final b1.j1_2 pendingEmail;
   public final b1.j1_2 verificationSent;
   public final b1.j1_2 verificationCode;
   public final b1.j1_2 infoMessage;
   public final b1.j1_2 dialogVisible;
   public final b1.j1_2 editing;
   public final b1.j1_2 completed;

   public EmailSubmitAction(b1.j1_2 emailInput, b1.j1_2 errorMessage, b1.j1_2 loading, b1.j1_2 currentEmail, b1.j1_2 pendingEmail, b1.j1_2 verificationSent, b1.j1_2 verificationCode, b1.j1_2 infoMessage, b1.j1_2 dialogVisible, b1.j1_2 editing, b1.j1_2 completed, VaultRepository vaultRepository, ma.a0_2 scope) {
      this.scope = scope;
      this.emailInput = emailInput;
      this.errorMessage = errorMessage;
      this.loading = loading;
      this.vaultRepository = vaultRepository;
      this.currentEmail = currentEmail;
      this.pendingEmail = pendingEmail;
      this.verificationSent = verificationSent;
      this.verificationCode = verificationCode;
      this.infoMessage = infoMessage;
      this.dialogVisible = dialogVisible;
      this.editing = editing;
      this.completed = completed;
   }

   @Override
   public final Object invoke() {
      b1.j1_2 emailInput = this.emailInput;
      // The text from V0 is used both for the pattern check and for the update action.
      String value = ja.m_2.V0((String)emailInput.getValue()).toString();
      int length = value.length();
      b1.j1_2 error = this.errorMessage;
      // An empty value skips the pattern check and goes straight to the update. A non-matching
      // value only sets the error text, and loading stays untouched.
      if (length > 0 && !VaultSettingsKt.emailPattern.c(value)) {
         error.setValue("Not a valid email address.");
      } else {
         b1.j1_2 loading = this.loading;
         // Loading is set before the action is handed off.
         VaultSettingsKt.setLoading(loading, true);
         // The action receives every field it may write, including loading and error.
         UpdateEmailAction action = new UpdateEmailAction(vaultRepository, value, currentEmail, pendingEmail, verificationSent, verificationCode, infoMessage, dialogVisible, editing, emailInput, this.completed, error, loading, null);
         // After the action is handed to w with the scope, nothing here touches the fields again.
         ma.c0_2.w(scope, null, action, 3);
      }
      return n9.z_2.a;
   }
}
