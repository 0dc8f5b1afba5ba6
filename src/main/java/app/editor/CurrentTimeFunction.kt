/*
 * Exposes System.currentTimeMillis as a function value returning epoch milliseconds.
 */
package app.editor

/** Wall-clock source. */
object CurrentTimeFunction {
    val clock: () -> Long = System::currentTimeMillis
}
