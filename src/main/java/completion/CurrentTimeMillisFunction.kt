package completion

/**
 * Clock source returning the current wall-clock time in milliseconds.
 */
object CurrentTimeMillisFunction : () -> Long {
    /**
     * Wall-clock time, so it can jump when the device clock is changed.
     */
    override fun invoke(): Long = System.currentTimeMillis()
}
