package app.functions

/** A function of one argument, as the merged callback adapters name it. */
typealias Function1Action = (Any?) -> Any?
