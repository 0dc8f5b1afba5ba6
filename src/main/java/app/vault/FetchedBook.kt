/*
 * Holds a fetched book as either plain or encrypted data; both default to null.
 */
package app.vault

import core.model.EncryptedBookResponse
import core.model.ServerNovelResponse

data class FetchedBook(
    val plain: ServerNovelResponse? = null,
    val encrypted: EncryptedBookResponse? = null,
)
