/*
 * Holds a file's id, name and modified time as plain strings.
 */
package folder

data class DriveFile(val id: String, val name: String, val modifiedTime: String)
