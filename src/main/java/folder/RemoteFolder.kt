/*
 * Pairs a folder id with a name, and equality compares both.
 */
package folder

data class RemoteFolder(val id: String, val name: String)
