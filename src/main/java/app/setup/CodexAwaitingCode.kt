package app.setup

/** We've got the site and the one-time @code; we're waiting on ChatGPT to let us in. */
data class CodexAwaitingCode(val url: String, val code: String) : CodexSetupState {
    /**
     * The one-time code is part of this text, so anything that logs this state prints the code.
     */
    override fun toString(): String = "Waiting(url=$url, code=$code)"
}
