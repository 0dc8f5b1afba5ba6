/*
 * Keeps one ciphertext and its IV together, both as strings.
 */
package app.vault

data class EncryptedBlob(val ciphertext: String, val iv: String)
