package folder

/** The server has no credentials for this service. */
class ServiceNotConfiguredException(message: String) : Exception(message)

/** The service is not authorized yet and no interactive connect was allowed. */
class AuthRequiredException(val service: DriveService) : Exception("${service.displayName} is not connected")

/** The user left the browser sign-in without finishing it. */
class ConnectCancelledException(message: String) : Exception(message)

/** Encrypted books never leave the device for a cloud folder. */
class EncryptedSyncException(message: String) : Exception(message)

/** A sync pass failed with a message meant for the user. */
class SyncFailedException(message: String) : Exception(message)
