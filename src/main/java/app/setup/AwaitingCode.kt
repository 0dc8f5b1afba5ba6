package app.setup

/** Sign-in has started; waiting for the code that the page at [url] hands out. */
data class AwaitingCode(val url: String) : SetupState
