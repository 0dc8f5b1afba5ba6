/*
 * Lists the settings dialog's tabs. Writing one of them into the tab state moves the dialog to
 * that tab.
 */
package app.ui;

/**
 * Declaration order fixes ordinal(): Main is 0, DeleteAccount is 4.
 */
public enum SettingsPage {
    Main,
    Email,
    ChangePass,
    ShowCodes,
    DeleteAccount;
}
