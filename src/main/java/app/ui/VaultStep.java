/*
 * The five steps the vault overlay can show; the dialog starts at Setup.
 */
package app.ui;

/**
 * VaultStateCollector compares these values directly to choose the step shown.
 */
public enum VaultStep {
    Setup,
    ShowCodes,
    Locked,
    Recover,
    OfferBiometric
}
