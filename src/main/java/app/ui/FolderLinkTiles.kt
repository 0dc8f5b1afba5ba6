/*
 * Builds the cloud-folder controls of the library. FolderTiles draws one group of tiles per
 * service for a row: sync and unlink when the book is linked, link otherwise. Each tile only hands
 * its service to a callback. FolderActions watches request for a (book, service) Pair and starts
 * the link. Below that it shows each service's last error and an import button. Both functions
 * cast every element of providers to BookSyncService, so any other element throws
 * ClassCastException.
 */
package app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import core.model.BookSlot
import folder.BookSyncService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The folder tiles of one library row, one group per service in [providers]: a book linked to it
 * syncs now ([onSync]) or is unlinked ([onUnlink]); any other book can be linked ([onLink]).
 */
@Composable
fun FolderTiles(document: BookSlot, providers: List<*>, onUnlink: (Any?) -> Unit, onSync: (Any?) -> Unit, onLink: (Any?) -> Unit) {
    for (service in providers) {
        service as BookSyncService
        val name = service.serviceConfig.displayName
        // The tag suffix comes from the service name and the book id. For example, a service named
        // CLOUD and book id 7 give cloud-7, so the sync tile is tagged folder-sync-cloud-7.
        val tag = "${service.serviceConfig.name.lowercase()}-${document.id}"
        // Linked means the service's links map has this book's id as a key. Collecting the map
        // here redraws the row when a link is added or removed.
        if (service.bookStore.links.collectAsState().value.containsKey(document.id)) {
            Box(Modifier.testTag("folder-sync-$tag")) { ClickableTile("⟳", "Sync ${document.title} with $name", { onSync(service) }) }
            Box(Modifier.testTag("folder-unlink-$tag")) { ClickableTile("⊘", "Unlink ${document.title} from $name", { onUnlink(service) }) }
        } else {
            Box(Modifier.testTag("folder-link-$tag")) { ClickableTile("☁", "Link ${document.title} to $name", { onLink(service) }) }
        }
    }
}

/**
 * The library's folder part: a link asked for in a row ([request], the book and its service) is
 * started (LinkOrBiometricAction), each service can import a folder as a new book, and the services' last
 * errors show.
 */
@Composable
fun FolderActions(providers: List<*>, request: MutableState<Any?>, scope: CoroutineScope) {
    val error = remember { mutableStateOf<Any?>(null) }
    LaunchedEffect(request.value) {
        // Anything but a Pair does nothing, including the null that is left once a link has
        // started. The Pair must hold the book first and the service second.
        val (book, service) = request.value as? Pair<*, *> ?: return@LaunchedEffect
        // This kind-0 action clears request and error, then launches linkBook with the book id in
        // scope. The link therefore keeps running after request changes and this effect ends.
        LinkOrBiometricAction(scope, request, error, service as BookSyncService, (book as BookSlot).id).invoke()
    }
    for (service in providers) {
        service as BookSyncService
        service.errorMessage.collectAsState().value?.let { ErrorLabel(it) }
        val kind = service.serviceConfig
        BorderedButton(
            "IMPORT FROM ${kind.displayName.uppercase()}", { scope.launch { service.importFolder() } },
            Modifier.fillMaxWidth().testTag("folder-import-${kind.name.lowercase()}"), primary = false,
        )
    }
}
