/*
 * Bundles a sync service, a String-keyed link map and a nullable syncing value.
 */
package app.ui

import folder.BookSyncService

data class FolderPanelState(
    val sync: BookSyncService,
    val links: Map<String, String?>,
    val syncing: String?,
)
