package app.vault;

import continuations.Resumable;

import coroutines.SuspendBlock;

import flows.StateHolder;

import functions.UnaryFunction;

import motion.AnimatedValue;

import results.Done;
import results.ResultChecks;

import javax.crypto.SecretKey;

public final class VaultActionCoroutine extends SuspendBlock implements UnaryFunction {
    // 0: unlock the vault with a passphrase; otherwise: set a value on an AnimatedValue
    public final int mode;
    public final Object receiver;
    public final Object argument;

    public VaultActionCoroutine(Object receiver, Object argument, Resumable continuation, int mode) {
        super(1, continuation);
        this.mode = mode;
        this.receiver = receiver;
        this.argument = argument;
    }

    @Override
    public final Resumable create(Resumable continuation) {
        switch (this.mode) {
            case 0:
                return new VaultActionCoroutine((VaultRepository) this.receiver, (String) this.argument, continuation, 0);
            default:
                // Every mode other than 0 is rebuilt as mode 1.
                return new VaultActionCoroutine((AnimatedValue) this.receiver, this.argument, continuation, 1);
        }
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                // Builds a fresh copy and runs it at once; Done is returned whatever invokeSuspend
                // yields.
                VaultActionCoroutine vaultActionCoroutine = (VaultActionCoroutine) create((Resumable) obj);
                Done done = Done.INSTANCE;
                vaultActionCoroutine.invokeSuspend(done);
                return done;
            default:
                VaultActionCoroutine vaultActionCoroutine2 = (VaultActionCoroutine) create((Resumable) obj);
                Done done2 = Done.INSTANCE;
                vaultActionCoroutine2.invokeSuspend(done2);
                return done2;
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        int currentMode = this.mode;
        Done done = Done.INSTANCE;
        Object arg = this.argument;
        Object target = this.receiver;
        switch (currentMode) {
            case 0:
                try {
                    // A resume carrying a failure rethrows it before any work starts.
                    ResultChecks.rethrowFailure(obj);
                    VaultRepository vaultRepository = (VaultRepository) target;
                    // Unlocking uses only cached material; with none cached it fails rather than
                    // fetching.
                    CachedVault cachedVault = vaultRepository.loadCachedVault();
                    if (cachedVault == null) {
                        throw new IllegalStateException("No vault material cached. Reconnect while online.");
                    }
                    String passphrase = (String) arg;
                    int[] decodeTable = VaultBase64.decodeTable;
                    // The cached salt is stored encoded and is decoded before key derivation.
                    SecretKey derivedKey = vaultRepository.deriveKey(passphrase, VaultBase64.decode(cachedVault.salt));
                    SecretKey contentKey;
                    SecretKey titleKey;
                    // Both keys must unwrap with the derived key; a failure on either one is
                    // reported as a wrong passphrase, whatever its cause.
                    try {
                        VaultCrypto vaultCrypto = VaultCrypto.INSTANCE;
                        contentKey = VaultCrypto.unwrapKey(cachedVault.wrappedContentKey, derivedKey);
                        titleKey = VaultCrypto.unwrapKey(cachedVault.wrappedTitleKey, derivedKey);
                    } catch (Exception e) {
                        // The error text goes into emailInfo before the exception leaves;
                        // getClass() throws if emailInfo is null.
                        StateHolder emailInfo = vaultRepository.emailInfo;
                        emailInfo.getClass();
                        emailInfo.replace(null, "Wrong passphrase.");
                        throw new WrongPassphraseException();
                    }
                    // Reached only after both keys unwrapped.
                    vaultRepository.unlock(contentKey, titleKey);
                    return done;
                } catch (Throwable thrown) {
                    // Lets checked exceptions such as WrongPassphraseException through without
                    // declaring them.
                    throw sneakyThrow(thrown);
                }
            default:
                try {
                    ResultChecks.rethrowFailure(obj);
                    AnimatedValue animatedValue = (AnimatedValue) target;
                    // Cancels first, then gives current and target the same coerced value, leaving
                    // nothing to animate.
                    AnimatedValue.cancelRunning(animatedValue);
                    Object value = AnimatedValue.coerceValue(animatedValue, arg);
                    animatedValue.state.valueState.setValue(value);
                    animatedValue.targetState.setValue(value);
                    return done;
                } catch (Throwable thrown2) {
                    throw sneakyThrow(thrown2);
                }
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
