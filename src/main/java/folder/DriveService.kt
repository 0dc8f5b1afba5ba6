/*
 * Names each supported cloud folder service along with its user-facing label.
 */
package folder

/**
 * A cloud folder service a book can sync with.
 */
enum class DriveService(val displayName: String) {
    GoogleDrive("Google Drive"),
    OneDrive("OneDrive")
}
