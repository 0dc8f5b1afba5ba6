package app.actions

/** A call with no arguments the caller hands in, such as the sign-in's onSessionExpired. */
typealias ActionInvoker = () -> Unit
