package app.merge

import core.model.CloudConflict

/** The items of a book that differ between this device and the server. */
typealias ConflictSet = List<CloudConflict>
