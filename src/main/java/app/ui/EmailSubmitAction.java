/*
 * Checks the trimmed email input and either shows a validation error or starts an
 * UpdateEmailAction in a coroutine. The handler holds each Compose state the update needs and
 * passes all of them to that action, together with the repository and the trimmed value.
 */
package app.ui;

import app.vault.VaultRepository;
import androidx.compose.runtime.MutableState;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.CoroutineScope;

public final class EmailSubmitAction implements Function0 {
   public final CoroutineScope scope;
   public final MutableState emailInput;
   public final MutableState errorMessage;
   public final MutableState loading;
   public final VaultRepository vaultRepository;
   public final MutableState currentEmail;
   public final MutableState pendingEmail;
   public final MutableState verificationSent;
   public final MutableState verificationCode;
   public final MutableState infoMessage;
   public final MutableState dialogVisible;
   public final MutableState editing;
   public final MutableState completed;

   public EmailSubmitAction(MutableState emailInput, MutableState errorMessage, MutableState loading, MutableState currentEmail, MutableState pendingEmail, MutableState verificationSent, MutableState verificationCode, MutableState infoMessage, MutableState dialogVisible, MutableState editing, MutableState completed, VaultRepository vaultRepository, CoroutineScope scope) {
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
      MutableState emailInput = this.emailInput;
      String value = StringsKt.trim((CharSequence)emailInput.getValue()).toString();
      int length = value.length();
      MutableState error = this.errorMessage;
      // The pattern is only tested on non-empty text, so blank input such as "   " skips the check
      // and takes the submit path with an empty string.
      if (length > 0 && !VaultSettingsKt.getEmailPattern().matches(value)) {
         // On this path loading is not changed and no coroutine is started.
         error.setValue("Not a valid email address.");
      } else {
         MutableState loading = this.loading;
         // Loading is set before the launch, so it is already true when the coroutine starts; the
         // loading state itself is also passed to the action.
         VaultSettingsKt.setBooleanValue(loading, true);
         UpdateEmailAction action = new UpdateEmailAction(vaultRepository, value, currentEmail, pendingEmail, verificationSent, verificationCode, infoMessage, dialogVisible, editing, emailInput, this.completed, error, loading);
         // After the action is handed to launch with the scope, nothing here touches the fields again.
         Function2<Object, Continuation<? super Unit>, Object> job = (scope, continuation) -> action.run(continuation);
         // EmptyCoroutineContext adds nothing to the scope's context, and CoroutineStart.DEFAULT
         // schedules the body rather than running it inline.
         BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, job);
      }
      return Unit.INSTANCE;
   }
}
