// The Claude and ChatGPT (Codex) subscription links of the server replacement (see AppServer.kt):
// /api/claude-subscription and /api/codex-subscription (status, PATCH {enabled}, DELETE to
// disconnect) with their /setup sign-ins. Claude's sign-in page (/claude/authorize, opened in the
// browser) shows the code that POST .../setup/code takes. A Codex sign-in is approved between the
// first poll of GET .../setup and the next one, or denied when [codexApproves] is false.
package replacement

import app.setup.CodeBody
import app.setup.CodexEnabledBody
import app.setup.CodexSetupBody
import app.setup.CodexStatusBody
import app.setup.CodexSubscriptionBody
import app.setup.EnabledBody
import app.setup.SetupBody
import app.setup.StatusBody
import app.setup.SubscriptionBody
import java.util.UUID
import java.util.WeakHashMap
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

/** An account's link to one subscription, and the sign-in under way ([code] set) if any. */
private class Link(var connected: Boolean = false, var enabled: Boolean = false, var code: String? = null, var url: String? = null, var polls: Int = 0)

private class SetupState {
    val claude = mutableMapOf<String, Link>()
    val codex = mutableMapOf<String, Link>()
    var codexApproves = true
}

private val states = WeakHashMap<AppServer, SetupState>()
private val AppServer.setup: SetupState get() = synchronized(states) { states.getOrPut(this) { SetupState() } }
private val json = Json { ignoreUnknownKeys = true }

/** Whether the ChatGPT user approves the next Codex sign-in; false makes it fail. */
var AppServer.codexApproves: Boolean
    get() = setup.codexApproves
    set(value) { setup.codexApproves = value }

/** The linked and enabled subscription that runs [account]'s generation jobs, if any (GenerateRoutes.kt). */
fun AppServer.subscriptionEngine(account: String): String? = when {
    setup.claude[account]?.let { it.connected && it.enabled } == true -> "claude-subscription"
    setup.codex[account]?.let { it.connected && it.enabled } == true -> "codex-subscription"
    else -> null
}

private fun <T> reply(serializer: KSerializer<T>, value: T) = Reply(200, json.encodeToString(serializer, value))

private fun conflict(text: String) = Reply(409, """{"error":"$text"}""")

private fun newCode(length: Int) = UUID.randomUUID().toString().replace("-", "").uppercase().take(length)

fun AppServer.installSetupRoutes() {
    onAccountDeleted { account -> setup.claude.remove(account); setup.codex.remove(account) }
    fun Call.claude(block: (Link) -> Reply) = signedIn { block(setup.claude.getOrPut(it) { Link() }) }
    fun Call.codex(block: (Link) -> Reply) = signedIn { block(setup.codex.getOrPut(it) { Link() }) }

    route("GET", "/api/claude-subscription") { call ->
        call.claude { link ->
            val setup = link.url?.let { SetupBody("awaiting-code", it) }
            reply(StatusBody.serializer(), StatusBody(true, SubscriptionBody(link.enabled).takeIf { link.connected }, setup))
        }
    }
    route("POST", "/api/claude-subscription/setup") { call ->
        call.claude { link ->
            val state = UUID.randomUUID().toString()
            link.code = newCode(12)
            link.url = "$baseUrl/claude/authorize?state=$state"
            reply(SetupBody.serializer(), SetupBody("awaiting-code", link.url))
        }
    }
    // Claude's sign-in page: after "Authorize" it shows the code the user pastes into the app.
    route("GET", "/claude/authorize") { call ->
        val link = setup.claude.values.firstOrNull { it.url?.endsWith("state=${call.query["state"]}") == true }
        link?.code?.let { Reply(200, it, "text/plain") } ?: Reply(404, "This sign-in has expired.", "text/plain")
    }
    route("POST", "/api/claude-subscription/setup/code") { call ->
        call.claude { link ->
            val code = json.decodeFromString(CodeBody.serializer(), call.body).code
            val expected = link.code
            link.code = null
            link.url = null
            when {
                expected == null -> reply(SetupBody.serializer(), SetupBody("failed", error = "No sign-in is under way. Start again."))
                code != expected -> reply(SetupBody.serializer(), SetupBody("failed", error = "That code doesn't match this sign-in."))
                else -> {
                    link.connected = true
                    link.enabled = true
                    reply(SetupBody.serializer(), SetupBody("connected", subscription = SubscriptionBody(true)))
                }
            }
        }
    }

    route("GET", "/api/codex-subscription") { call ->
        call.codex { link ->
            val setup = link.code?.let { CodexSetupBody("awaiting-approval", link.url, it) }
            reply(CodexStatusBody.serializer(), CodexStatusBody(true, CodexSubscriptionBody(link.enabled).takeIf { link.connected }, setup))
        }
    }
    route("POST", "/api/codex-subscription/setup") { call ->
        call.codex { link ->
            link.code = newCode(8).chunked(4).joinToString("-")
            link.url = "$baseUrl/codex/device"
            link.polls = 0
            reply(CodexSetupBody.serializer(), CodexSetupBody("awaiting-approval", link.url, link.code))
        }
    }
    route("GET", "/api/codex-subscription/setup") { call ->
        call.codex { link ->
            val body = when {
                link.code == null -> CodexSetupBody("failed", error = "No sign-in is under way. Start again.")
                ++link.polls < 2 -> CodexSetupBody("awaiting-approval", link.url, link.code)
                !setup.codexApproves -> CodexSetupBody("failed", error = "The sign-in was declined on openai.com.")
                else -> {
                    link.connected = true
                    link.enabled = true
                    CodexSetupBody("connected", subscription = CodexSubscriptionBody(true))
                }
            }
            if (body.status != "awaiting-approval") link.code = null
            reply(CodexSetupBody.serializer(), body)
        }
    }

    // Shared by both subscriptions: cancel the sign-in, turn the link on or off, disconnect.
    for ((name, links) in listOf("claude" to { setup.claude }, "codex" to { setup.codex })) {
        route("DELETE", "/api/$name-subscription/setup") { call ->
            call.signedIn { links()[it]?.apply { code = null; url = null }; Reply.noContent }
        }
        route("PATCH", "/api/$name-subscription") { call ->
            call.signedIn { account ->
                val link = links()[account]?.takeIf { it.connected } ?: return@signedIn conflict("No subscription is connected.")
                link.enabled = if (name == "claude") json.decodeFromString(EnabledBody.serializer(), call.body).enabled
                else json.decodeFromString(CodexEnabledBody.serializer(), call.body).enabled
                reply(SubscriptionBody.serializer(), SubscriptionBody(link.enabled))
            }
        }
        route("DELETE", "/api/$name-subscription") { call ->
            call.signedIn { links().remove(it); Reply.noContent }
        }
    }
}
