package folder

import kotlinx.coroutines.CompletableDeferred

/**
 * Holds a [DriveClient] and runs an action whenever a condition accepts a folder.
 */
class FolderPickRequest(
    val api: DriveClient,
    val condition: CompletableDeferred<RemoteFolder?>,
    val action: () -> Unit
) {

    /** Runs the action if [condition] accepts [p]. */
    fun select(p: RemoteFolder?) {
        // A request already answered ignores later picks; nothing runs and nothing is reported.
        if (condition.complete(p)) action.invoke()
    }
}
