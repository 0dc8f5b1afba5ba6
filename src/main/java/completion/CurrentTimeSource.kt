/*
 * Gives the wall-clock time in milliseconds as a plain function value.
 */
package completion

object CurrentTimeSource : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}
