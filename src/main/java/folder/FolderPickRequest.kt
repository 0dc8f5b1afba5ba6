package folder

import kotlinx.coroutines.CompletableDeferred

/**
 * Holds a [DriveClient] and runs an action whenever a condition accepts a folder.
 */
class FolderPickRequest(
    val api: DriveClient,
    val result: CompletableDeferred<RemoteFolder?>,
    val action: () -> Unit
) {

    /** Runs the action if [result] accepts [folder]. */
    fun select(folder: RemoteFolder?) {
        // A request already answered ignores later picks; nothing runs and nothing is reported.
        if (result.complete(folder)) action.invoke()
    }
}
