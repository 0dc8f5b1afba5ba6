/*
 * Checks the vault's key rules: a key wrapped under a passphrase-derived key opens only with that
 * same passphrase and salt, and the recovery codes issued by a passphrase change open both keys
 * while the codes they replaced open nothing. The first test calls the crypto functions directly;
 * the second runs the vault inside the app against the server replacement, with suspend calls made
 * through runBlocking.
 */
package vault

import app.vault.VaultCrypto
import app.vault.initVault
import app.vault.recoverVault
import fyi.ashleylewis.pelnenex.TestApp
import javax.crypto.AEADBadTagException
import javax.crypto.KeyGenerator
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The vault's key rules: what a passphrase or a recovery code opens, and what it doesn't. */
@RunWith(RobolectricTestRunner::class)
class VaultCryptoTest {
    @Test
    fun aWrappedKeyOpensUnderItsPassphraseOnly() {
        // A random 16-byte salt; the same salt is passed to every derivation below.
        val salt = ByteArray(16).also { VaultCrypto.random.nextBytes(it) }
        // A fresh 256-bit AES key to be wrapped.
        val key = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey()
        val wrapped = VaultCrypto.wrapKey(key, KeyDerivation.deriveMasterKeyReference("correct horse", salt))
        // The same passphrase and salt derive the same wrapping key, so the original key bytes
        // come back.
        assertArrayEquals(key.encoded, VaultCrypto.unwrapKey(wrapped, KeyDerivation.deriveMasterKeyReference("correct horse", salt)).encoded)
        assertThrows(AEADBadTagException::class.java) {
            // A passphrase that differs in the case of one letter fails the AEAD tag check and
            // throws, rather than returning wrong key bytes.
            VaultCrypto.unwrapKey(wrapped, KeyDerivation.deriveMasterKeyReference("correct horsE", salt))
        }
    }

    /** Codes a passphrase change issues open both keys through the server; the ones they replaced open nothing. */
    @Test
    fun aCodeFromAChangeOpensBothKeysAndAReplacedCodeNone() {
        TestApp().use { app ->
            app.launch().waitForTag("vault-overlay")
            val vault = app.graph.vault
            runBlocking {
                // initVault returns the first recovery codes, which the rotation below replaces.
                val replaced = vault.initVault("correct horse")
                val keys = vault.exportKeys()
                // Rotating the passphrase re-wraps the current content and title keys and returns
                // new codes.
                val codes = vault.rotatePassphrase("battery staple", vault.contentKey!!, vault.titleKey!!)
                vault.lock()
                // A code from before the rotation fails to recover.
                assertTrue(runCatching { vault.recoverVault(replaced[0], "new passphrase") }.isFailure)
                vault.recoverVault(codes[4], "new passphrase")
                // The fifth new code brings back exactly the keys held before locking.
                assertEquals(keys, vault.exportKeys())
            }
        }
    }
}
