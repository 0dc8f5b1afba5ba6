/*
 * kotlinx.serialization model holding a single email that may be null.
 */
package app.vault

import kotlinx.serialization.Serializable

@Serializable
data class ContactEmailBody(val email: String?)
