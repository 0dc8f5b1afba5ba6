package errors

/** A sign-in or an authorised service call that did not succeed; [message] says which. */
class AuthException(message: String) : Exception(message)
