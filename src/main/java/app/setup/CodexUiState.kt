package app.setup

/** What the Codex subscription screen shows. */
data class CodexUiState(
    val loaded: Boolean,
    val available: Boolean,
    val connected: Boolean,
    val enabled: Boolean,
    val lastError: String?,
    val setup: CodexSetupState,
    val busy: Boolean,
    val message: String,
) {
    /**
     * The text is labelled "State", the same as ClaudeUiState, so a log line does not say which
     * screen it came from.
     */
    override fun toString(): String =
        "State(loaded=$loaded, available=$available, connected=$connected, enabled=$enabled, lastError=$lastError, " +
            "setup=$setup, busy=$busy, message=$message)"

    /** The view model's name for [message], the text shown under the section, is `error`. */
    fun copy(setup: CodexSetupState = this.setup, busy: Boolean = this.busy, error: String): CodexUiState =
        copy(setup = setup, busy = busy, message = error)
}
