package data

import app.bootstrap.AppComponent
import app.drive.PreferenceStore
import app.pelnenex.data.BookRepository

/**
 * What the AI's job runner (completion.GenerationJobRunner) keeps per book: the id of a job still running
 * on the server, under [pendingJobKey], so that it is picked up again after a restart.
 */
class BookContext(val backing: BookRepository, val prefs: PreferenceStore) {

    /** For example, book "abc" gives "pelnenex_pending_job_abc". */
    fun pendingJobKey(bookId: String): String = AppComponent.pendingJobKey(bookId)
}
