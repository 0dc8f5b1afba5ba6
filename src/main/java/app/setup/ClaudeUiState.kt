package app.setup

/** What the Claude subscription screen shows. */
data class ClaudeUiState(
    val loaded: Boolean,
    val available: Boolean,
    val connected: Boolean,
    val enabled: Boolean,
    val lastError: String?,
    val setup: SetupState,
    val busy: Boolean,
    val message: String,
) {
    /**
     * The text is labelled "State", the same as CodexUiState, so a log line does not say which
     * screen it came from.
     */
    override fun toString(): String =
        "State(loaded=$loaded, available=$available, connected=$connected, enabled=$enabled, lastError=$lastError, " +
            "setup=$setup, busy=$busy, message=$message)"

    /** The view model's name for [message], the text shown under the section, is `error`. */
    fun copy(setup: SetupState = this.setup, busy: Boolean = this.busy, error: String): ClaudeUiState =
        copy(setup = setup, busy = busy, message = error)
}
