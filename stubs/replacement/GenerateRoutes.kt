// Generation jobs of the server replacement (see AppServer.kt): POST /api/generate/start takes the
// book's text around the bookmark and starts a job, GET /api/generate/{jobId} reports it (running
// on the first poll, done after), DELETE /api/generate/{jobId} cancels it. The continuation is
// computed from the request; a finished job takes its tokens off the account (BillingRoutes.kt),
// unless a linked Claude or ChatGPT subscription ran it; an empty balance answers 402.
package replacement

import completion.JobStatus
import completion.StartResponse
import completion.UsagePayload
import java.util.UUID
import java.util.WeakHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** A job: whose, for which book, what it writes and costs, and how often it was polled. */
private class GenerationJob(
    val account: String, val bookId: String, val text: String, val reasoning: String,
    val cost: Int, val regenerate: Boolean, val engine: String, var polls: Int = 0,
)

private class GenerateState {
    val jobs = mutableMapOf<String, GenerationJob>()
    val finished = mutableMapOf<Pair<String, String>, String>()
}

private val generateStates = WeakHashMap<AppServer, GenerateState>()
private val AppServer.generate: GenerateState get() = synchronized(generateStates) { generateStates.getOrPut(this) { GenerateState() } }

/** The last continuation a job finished for [account]'s book [bookId]: the server copy's pendingContinuation. */
fun AppServer.pendingContinuation(account: String, bookId: String): String? = generate.finished[account to bookId]

private fun JsonObject.string(key: String): String? = this[key]?.jsonPrimitive?.contentOrNull

private fun TokenAccount.usage() = UsagePayload(balance, lastTopup, lastUsed, lastWasRegenerate)

/** The continuation of the request's text and the reasoning behind it; a regeneration picks other words. */
private fun continuationOf(body: JsonObject): Pair<String, String> {
    val text = body.string("text").orEmpty()
    val title = body.string("activeChapterTitle")
    val regenerate = body["regenerate"]?.jsonPrimitive?.booleanOrNull == true
    val words = Regex("[\\p{L}']{4,}").findAll(text).map { it.value }.distinct().toList()
    // The longest of the last words carry the scene on; a regeneration takes the next ones.
    val picks = words.takeLast(8).sortedByDescending { it.length }.drop(if (regenerate) 1 else 0)
    fun word(i: Int) = picks.getOrNull(i) ?: title ?: "the page"
    val sentences = mutableListOf<String>()
    if (body["newChapter"]?.jsonPrimitive?.booleanOrNull == true) sentences += "A new chapter began where ${title ?: "the last one"} had left off."
    sentences += "Again, that word: ${word(0)}."
    val notes = body.string("inspiration").orEmpty().split(Regex("\\s+")).filter { it.isNotEmpty() }.take(6)
    sentences += if (notes.isEmpty()) "Nobody spoke of ${word(1)} for a while." else "The notes had said it: ${notes.joinToString(" ")}."
    val after = body.string("textAfter")?.split(Regex("\\s+"))?.filter { it.isNotEmpty() }?.take(5)
    sentences += if (after.isNullOrEmpty()) "Then the moment passed, and the story went on." else "And so it came to this: ${after.joinToString(" ")}..."
    val chapters = body["chapters"]?.jsonArray?.size ?: 0
    val count = text.split(Regex("\\s+")).count { it.isNotEmpty() }
    val reasoning = "Read $count words of ${title ?: "the book"} and $chapters earlier chapter(s); continued from \"${word(0)}\"."
    return sentences.joinToString(" ") to reasoning
}

fun AppServer.installGenerateRoutes() {
    val json = Json { encodeDefaults = true }
    onAccountDeleted { account -> generate.jobs.values.removeAll { it.account == account } }

    route("POST", "/api/generate/start") { call ->
        call.signedIn { account ->
            val body = call.json().jsonObject
            val tokens = tokenAccount(account)
            val engine = subscriptionEngine(account) ?: "hosted"
            val metered = engine == "hosted" && !tokens.unlimited && !tokens.lifetime
            if (metered && tokens.balance <= 0) {
                Reply.json(buildJsonObject { put("tokens", json.encodeToJsonElement(UsagePayload.serializer(), tokens.usage())) }, 402)
            } else {
                val (text, reasoning) = continuationOf(body)
                val regenerate = body["regenerate"]?.jsonPrimitive?.booleanOrNull == true
                val size = body.string("text").orEmpty().length + body.string("inspiration").orEmpty().length + text.length
                val cost = if (metered) (size / 4 + 1) * (if (regenerate) 2 else 1) else 0
                val id = UUID.randomUUID().toString()
                generate.jobs[id] = GenerationJob(account, body.string("bookId").orEmpty(), text, reasoning, cost, regenerate, engine)
                Reply(200, json.encodeToString(StartResponse.serializer(), StartResponse(id)))
            }
        }
    }
    route("GET", "/api/generate/{jobId}") { call ->
        call.signedIn { account ->
            val job = generate.jobs[call.params["jobId"]]?.takeIf { it.account == account }
            if (job == null) return@signedIn Reply(404, """{"error":"No such job"}""")
            job.polls++
            val status = if (job.polls == 1) {
                JobStatus("running", job.text.substringBefore(". ") + ".", job.reasoning, null, null, job.engine, null)
            } else {
                generate.jobs.remove(call.params["jobId"])
                val tokens = tokenAccount(account)
                if (job.cost > 0) {
                    tokens.balance = (tokens.balance - job.cost).coerceAtLeast(0)
                    tokens.lastUsed = job.cost
                    tokens.lastWasRegenerate = job.regenerate
                }
                generate.finished[account to job.bookId] = job.text
                JobStatus("done", job.text, job.reasoning, tokens.usage(), null, job.engine, null)
            }
            Reply(200, json.encodeToString(JobStatus.serializer(), status))
        }
    }
    route("DELETE", "/api/generate/{jobId}") { call ->
        call.signedIn { account ->
            val id = call.params.getValue("jobId")
            if (generate.jobs[id]?.account == account) generate.jobs.remove(id)
            Reply.noContent
        }
    }
}
