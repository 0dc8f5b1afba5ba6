package errors

/**
 * Callers that catch IllegalArgumentException also catch this.
 */
class ArgumentMessageException(message: String) : IllegalArgumentException(message) {
    // The variant does not change the exception; the message is kept as given.
    constructor(message: String, variant: Int) : this(message)
}
