/*
 * Suspendable one-argument action that, depending on mode, either unlocks a VaultRepository with a
 * passphrase or snaps an Animatable to a value. create copies the receiver and argument into a
 * fresh instance tied to a new continuation, invoke runs that copy, and invokeSuspend does the
 * work. In the unlock path, the passphrase and the cached salt derive a key that unwraps the
 * content key and the title key before unlock is called.
 */
package app.vault;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function1;

import androidx.compose.animation.core.Animatable;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlinx.coroutines.flow.MutableStateFlow;

import javax.crypto.SecretKey;

public final class VaultActionCoroutine extends SuspendLambda implements Function1<Object, Object> {
    // 0: unlock the vault with a passphrase; otherwise: set a value on an AnimatedValue
    public final int mode;
    public final Object receiver;
    public final Object argument;

    public VaultActionCoroutine(Object receiver, Object argument, Continuation continuation, int mode) {
        // Arity 1 matches Function1, whose only parameter is the continuation.
        super(1, continuation);
        this.mode = mode;
        this.receiver = receiver;
        this.argument = argument;
    }

    @Override
    public final Continuation create(Continuation continuation) {
        // Any mode other than 0 is rebuilt as mode 1, with the receiver cast to Animatable.
        switch (this.mode) {
            case 0:
                return new VaultActionCoroutine((VaultRepository) this.receiver, (String) this.argument, continuation, 0);
            default:
                return new VaultActionCoroutine((Animatable) this.receiver, this.argument, continuation, 1);
        }
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                // Runs a fresh copy bound to the passed continuation; the call itself always
                // returns Unit.
                VaultActionCoroutine vaultActionCoroutine = (VaultActionCoroutine) create((Continuation) obj);
                Unit done = Unit.INSTANCE;
                vaultActionCoroutine.invokeSuspend(done);
                return done;
            default:
                VaultActionCoroutine vaultActionCoroutine2 = (VaultActionCoroutine) create((Continuation) obj);
                Unit done2 = Unit.INSTANCE;
                vaultActionCoroutine2.invokeSuspend(done2);
                return done2;
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        int currentMode = this.mode;
        Unit done = Unit.INSTANCE;
        Object arg = this.argument;
        Object target = this.receiver;
        switch (currentMode) {
            case 0:
                try {
                    // Rethrows if the value this coroutine resumed with is a failed Result.
                    ResultKt.throwOnFailure(obj);
                    VaultRepository vaultRepository = (VaultRepository) target;
                    CachedVault cachedVault = vaultRepository.loadCachedVault();
                    if (cachedVault == null) {
                        throw new IllegalStateException("No vault material cached. Reconnect while online.");
                    }
                    String passphrase = (String) arg;
                    int[] decodeTable = VaultBase64.decodeTable;
                    // The cached salt is decoded with VaultBase64 before the key is derived from
                    // it and the passphrase.
                    SecretKey derivedKey = vaultRepository.deriveKey(passphrase, VaultBase64.decode(cachedVault.salt));
                    SecretKey contentKey;
                    SecretKey titleKey;
                    try {
                        VaultCrypto vaultCrypto = VaultCrypto.INSTANCE;
                        // If either unwrap throws any Exception, the passphrase is treated as
                        // wrong.
                        contentKey = VaultCrypto.unwrapKey(cachedVault.wrappedContentKey, derivedKey);
                        titleKey = VaultCrypto.unwrapKey(cachedVault.wrappedTitleKey, derivedKey);
                    } catch (Exception e) {
                        // The error text goes into errorFlow before the exception leaves;
                        // getClass() throws if errorFlow is null.
                        MutableStateFlow errorFlow = vaultRepository.getErrorMessage();
                        errorFlow.getClass();
                        errorFlow.setValue("Wrong passphrase.");
                        throw new WrongPassphraseException();
                    }
                    // Reached only when both keys have unwrapped; an exception from unlock itself
                    // goes to sneakyThrow instead.
                    vaultRepository.unlock(contentKey, titleKey);
                    return done;
                } catch (Throwable thrown) {
                    // Passes any Throwable on unchanged and unwrapped, including the checked
                    // WrongPassphraseException.
                    throw sneakyThrow(thrown);
                }
            default:
                try {
                    ResultKt.throwOnFailure(obj);
                    Animatable animatedValue = (Animatable) target;
                    // snapTo receives this coroutine as its continuation, and its return value is
                    // handed straight back.
                    return animatedValue.snapTo(arg, this);
                } catch (Throwable thrown2) {
                    throw sneakyThrow(thrown2);
                }
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The RuntimeException return type lets callers write throw sneakyThrow(x); the method
        // never actually returns.
        throw (T) thrown;
    }
}
