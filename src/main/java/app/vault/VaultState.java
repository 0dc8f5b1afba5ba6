/*
 * Four vault states: not yet known, no vault, locked and unlocked.
 */
package app.vault;

public enum VaultState {
    Unknown,
    NoVault,
    Locked,
    Unlocked
}
