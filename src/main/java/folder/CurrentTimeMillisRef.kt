/*
 * Supplies the current wall-clock time in milliseconds since the Unix epoch.
 */
package folder

object CurrentTimeMillisRef : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}
