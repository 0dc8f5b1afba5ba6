/*
 * Encrypts books for the vault and opens them again. BookCipher runs AES/GCM with 128-bit tags
 * under one key. sealBook encrypts the title alone under the title key and the whole book as JSON
 * under the content key, each with its own IV, and openBook reverses only the body half. Both
 * throw unless the needed key is present.
 */
package app.sync

import app.vault.EncryptedBlob
import app.vault.VaultBase64
import app.vault.VaultCrypto
import app.vault.VaultRepository
import json.AppJsonFormat
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * AES-256-GCM under one vault key, as books use it: a fresh 12-byte IV and the ciphertext with its
 * tag, each in base64 (what VaultRepository.decryptTitle reads).
 */
class BookCipher(private val key: SecretKey) {
    fun encrypt(text: String): EncryptedBlob {
        // Each call draws a new random IV, since reusing an IV under the same GCM key breaks its
        // security.
        val iv = ByteArray(12).also { VaultCrypto.random.nextBytes(it) }
        // toByteArray gives UTF-8 bytes, matching the UTF-8 decode in decrypt.
        return EncryptedBlob(VaultBase64.encode(cipher(Cipher.ENCRYPT_MODE, iv).doFinal(text.toByteArray())), VaultBase64.encode(iv))
    }

    /**
     * doFinal checks the tag, so a wrong key or IV or an altered ciphertext throws instead of
     * returning text.
     */
    fun decrypt(blob: EncryptedBlob): String =
        String(cipher(Cipher.DECRYPT_MODE, VaultBase64.decode(blob.iv)).doFinal(VaultBase64.decode(blob.ciphertext)), Charsets.UTF_8)

    private fun cipher(mode: Int, iv: ByteArray) =
        Cipher.getInstance("AES/GCM/NoPadding").apply { init(mode, key, GCMParameterSpec(128, iv)) }
}

/** [book] sealed with the open vault: its title under the title key, all of it under the content key. */
fun VaultRepository.sealBook(book: BookSnapshot, continuation: String = ""): EncryptedPayload {
    val title = BookCipher(titleKey ?: error("vault locked")).encrypt(book.title)
    val body = EncryptedBookBody(book.text, book.title, book.inspiration, book.draft, continuation, book.chapters, book.activeChapterId)
    val sealed = BookCipher(contentKey ?: error("vault locked")).encrypt(AppJsonFormat.encode(EncryptedBookBody.serializer(), body))
    return EncryptedPayload(title.ciphertext, title.iv, sealed.ciphertext, sealed.iv)
}

/** The book and its continuation in a body [sealBook] made; throws when the key does not fit. */
fun VaultRepository.openBook(bodyCiphertext: String, bodyIv: String): Opened {
    val text = BookCipher(contentKey ?: error("vault locked")).decrypt(EncryptedBlob(bodyCiphertext, bodyIv))
    val body = AppJsonFormat.decode(text, EncryptedBookBody.serializer())
    return Opened(BookSnapshot(body.text, body.title, body.inspiration, body.draft, body.activeChapterId, body.chapters), body.continuation)
}
