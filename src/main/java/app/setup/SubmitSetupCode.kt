package app.setup

import io.ktor.client.call.body
import io.ktor.http.ContentType
import kotlinx.coroutines.flow.update

/** Sends the pasted setup code to the backend and applies the returned setup status to the state. */
internal suspend fun SetupViewModel.submitSetupCode(code: String) {
    // Surrounding whitespace is trimmed from the pasted code before it is sent.
    val response = apiClient.post(
        "/api/claude-subscription/setup/code",
        ContentType.Application.Json,
        CodeBody(code.trim()),
    )

    // If the body doesn't decode, this throws and the state is left untouched.
    val outcome = response.body<SetupBody>()

    if (outcome.status == "connected") {
        state.update {
            (it as ClaudeUiState).copy(
                connected = true,
                // Without a subscription in the reply, the subscription counts as enabled.
                enabled = outcome.subscription?.enabled ?: true, lastError = "",
                setup = ClaudeIdle,
            )
        }
    } else {
        // Any status other than exactly "connected", including an empty one, ends up here.
        // connected and lastError keep their earlier values.
        state.update {
            (it as ClaudeUiState).copy(
                setup = ClaudeIdle,
                message = outcome.error ?: "Claude didn't accept that code. Start again.",
            )
        }
    }
}
