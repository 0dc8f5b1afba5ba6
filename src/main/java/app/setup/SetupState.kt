package app.setup

/** Where the Claude sign-in stands: [ClaudeIdle] or [AwaitingCode]. */
sealed interface SetupState

/** No Claude sign-in is under way. */
data object ClaudeIdle : SetupState

/** Where the ChatGPT (Codex) sign-in stands: [CodexIdle] or [CodexAwaitingCode]. */
sealed interface CodexSetupState

/** No ChatGPT sign-in is under way. */
data object CodexIdle : CodexSetupState
