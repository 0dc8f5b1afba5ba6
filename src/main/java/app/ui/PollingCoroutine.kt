/*
 * Publishes the wall-clock time into a Compose produceState scope every 250 ms for variants 0 and
 * 1, and does nothing for any other variant.
 */
package app.ui

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.delay

/**
 * Variants 0 and 1 publish the clock.
 */
internal class PollingCoroutine private constructor(
    private val variant: Int,
    private val target: Any?,
    private val running: Boolean,
) {
    /**
     * The public constructor always leaves target null.
     */
    constructor(running: Boolean, variant: Int) : this(variant, null, running)

    suspend fun run(receiver: Any) {
        when (variant) {
            0, 1 -> {
                // Publishes the current time every 250 ms while running
                @Suppress("UNCHECKED_CAST")
                val clock = receiver as ProduceStateScope<Long>
                // Since running is fixed at construction, a true value keeps this loop going until
                // the coroutine is cancelled at delay.
                while (running) {
                    clock.value = System.currentTimeMillis()
                    delay(250)
                }
            }

            else -> Unit
        }
    }
}
