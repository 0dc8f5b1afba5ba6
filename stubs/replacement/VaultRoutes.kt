// The vault endpoints of the server replacement (see AppServer.kt): GET /api/vault, POST
// /api/vault/init, /api/vault/rotate-passphrase, /api/vault/recover, GET/POST /api/vault/email. The
// server never sees a key: it keeps each account's salt, its two passphrase-wrapped keys and one
// slot per recovery code (the code's SHA-256, its salt and both keys wrapped under it), and hands a
// slot back once to whoever knows the code.
package replacement

import app.vault.ContactEmailBody
import app.vault.EmailInfo
import app.vault.RecoverBody
import app.vault.RecoveryResponse
import app.vault.VaultInitBody
import app.vault.VaultStatusResponse
import java.security.MessageDigest
import java.time.Instant
import java.util.WeakHashMap
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

/** An account's vault material and its recovery e-mail (null: the account's own address). */
private class VaultState(var material: VaultInitBody? = null, var contactEmail: String? = null)

/**
 * Keeps vault state in memory, per AppServer instance through a weak map and per signed-in
 * account; an empty entry is created on the first request and dropped when the account is deleted.
 * Init and rotate replace the stored body whole after blanking its plain codes. Recover hashes the
 * submitted code as lowercase hex SHA-256 of its UTF-8 bytes and stamps the first matching unused
 * slot with the current instant.
 */
private val states = WeakHashMap<AppServer, MutableMap<String, VaultState>>()
private val AppServer.vaults: MutableMap<String, VaultState>
    get() = synchronized(states) { states.getOrPut(this) { mutableMapOf() } }
private val json = Json { ignoreUnknownKeys = true }

private fun <T> reply(serializer: KSerializer<T>, value: T) = Reply(200, json.encodeToString(serializer, value))

private fun error(status: Int, text: String) = Reply(status, """{"error":"$text"}""")

private fun sha256(text: String) =
    MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

fun AppServer.installVaultRoutes() {
    onAccountDeleted { account -> vaults.remove(account) }
    fun Call.vault(block: (account: String, VaultState) -> Reply) = signedIn { block(it, vaults.getOrPut(it) { VaultState() }) }

    route("GET", "/api/vault") { call ->
        call.vault { _, vault ->
            val m = vault.material
            reply(VaultStatusResponse.serializer(), if (m == null) VaultStatusResponse("none") else VaultStatusResponse("trusted", m.salt, m.wrappedContentKey, m.wrappedTitleKey))
        }
    }
    // The plain codes come along for the user's records; only their slots are kept.
    route("POST", "/api/vault/init") { call ->
        call.vault { _, vault ->
            if (vault.material != null) return@vault error(409, "Vault already set up")
            vault.material = json.decodeFromString(VaultInitBody.serializer(), call.body).copy(recoveryCodes = emptyList())
            Reply.noContent
        }
    }
    // New passphrase wrapping and new slots; the old codes stop working.
    route("POST", "/api/vault/rotate-passphrase") { call ->
        call.vault { _, vault ->
            if (vault.material == null) return@vault error(409, "No vault to change")
            vault.material = json.decodeFromString(VaultInitBody.serializer(), call.body).copy(recoveryCodes = emptyList())
            Reply.noContent
        }
    }
    route("POST", "/api/vault/recover") { call ->
        call.vault { _, vault ->
            val material = vault.material ?: return@vault error(409, "No vault to recover")
            val hash = sha256(json.decodeFromString(RecoverBody.serializer(), call.body).code)
            val index = material.wrappedRecoveryKeys.indexOfFirst { it.codeHash == hash && it.usedAt == null }
            if (index < 0) return@vault error(400, "Unknown or used recovery code")
            val slot = material.wrappedRecoveryKeys[index]
            vault.material = material.copy(wrappedRecoveryKeys = material.wrappedRecoveryKeys.toMutableList().also { it[index] = slot.copy(usedAt = Instant.now().toString()) })
            reply(RecoveryResponse.serializer(), RecoveryResponse(slot.salt, slot.wrappedContentKey, slot.wrappedTitleKey))
        }
    }
    route("GET", "/api/vault/email") { call ->
        call.vault { account, vault -> reply(EmailInfo.serializer(), EmailInfo(vault.contactEmail, account)) }
    }
    // An empty or absent address goes back to the account's own.
    route("POST", "/api/vault/email") { call ->
        call.vault { account, vault ->
            vault.contactEmail = json.decodeFromString(ContactEmailBody.serializer(), call.body).email?.trim()?.ifEmpty { null }
            reply(EmailInfo.serializer(), EmailInfo(vault.contactEmail, account))
        }
    }
}
