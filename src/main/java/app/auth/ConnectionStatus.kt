package app.auth

/** The outcome of [AuthRepository.refreshStatus]. */
enum class ConnectionStatus {
    /** Another refresh is running. */
    Busy,

    /** The server did not answer. */
    Unreachable,

    /** The browser sign-in was cancelled or refused. */
    Cancelled,

    /** The server answers and a token is held. */
    Online,
}
