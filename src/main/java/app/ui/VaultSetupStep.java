package app.ui;

/**
 * VaultStateCollector compares these values directly to choose the step shown.
 */
public enum VaultSetupStep {
    Setup,
    ShowCodes,
    Locked,
    Recover,
    OfferBiometric
}
