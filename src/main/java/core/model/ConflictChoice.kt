package core.model

/** Which copy of a conflicting item is kept: this device's, the server's, or both merged. */
typealias ConflictChoice = folder.ConflictResolution
