/*
 * Returns the wall-clock time in milliseconds, read afresh on each invocation.
 */
package folder

object CurrentTimeMillisSupplier : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}
