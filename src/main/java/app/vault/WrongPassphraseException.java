/*
 * Checked exception with the message "wrong-passphrase", thrown when the vault keys fail to
 * unwrap.
 */
package app.vault;

public final class WrongPassphraseException extends Exception {
    public WrongPassphraseException() {
        super("wrong-passphrase");
    }
}
