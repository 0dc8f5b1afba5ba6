package app.ui;

/**
 * Declaration order fixes ordinal(): Main is 0, DeleteAccount is 4.
 */
public enum AccountDestination {
    Main,
    Email,
    ChangePass,
    ShowCodes,
    DeleteAccount;
}
