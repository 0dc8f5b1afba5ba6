package folder

/**
 * A cloud folder service a book can sync with (AppComponent's `CloudService`; older code calls
 * it FolderService or ServiceKind).
 */
enum class CloudService(val displayName: String) {
    GoogleDrive("Google Drive"),
    OneDrive("OneDrive");

    /** Same as [displayName]. */
    val label: String
        get() = displayName
}
