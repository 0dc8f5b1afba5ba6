package app.ui

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.delay

/**
 * Variants 0 and 1 publish the clock. Variant 2 copies the selection and needs a target.
 */
internal class PollingCoroutine private constructor(
    private val variant: Int,
    private val target: Any?,
    private val running: Boolean,
) {
    constructor(selectionManager: w0.z0_2, cancelSelection: Boolean) : this(2, selectionManager, cancelSelection)

    /**
     * Only variant 0 or 1 belongs here, because target stays null.
     */
    constructor(running: Boolean, variant: Int) : this(variant, null, running)

    suspend fun run(receiver: Any) {
        when (variant) {
            0, 1 -> {
                // Publishes the current time every 250 ms while running
                @Suppress("UNCHECKED_CAST")
                val clock = receiver as ProduceStateScope<Long>
                // running is fixed at construction, so the loop either never starts or runs until
                // the coroutine is cancelled at delay. That gives about 4 updates per second.
                while (running) {
                    clock.value = System.currentTimeMillis()
                    delay(250)
                }
            }

            else -> {
                // Copies the selected text to the clipboard and, if asked, collapses the selection to its end
                val manager = target as w0.z0_2
                // When this check on the selection holds, nothing is copied or collapsed.
                if (x2.l0_2.d(manager.m().b)) {
                    return
                }
                val clipboard = manager.h
                // Without a clipboard the copy is skipped, but the collapse below still runs.
                if (clipboard != null) {
                    val entry = b0.d_2.a(e2.c_2.k0(manager.m()))
                    (clipboard as n2.g_2).a(entry)
                }

                if (running) {
                    val cursor = x2.l0_2.f(manager.m().b)
                    // Passing the cursor as both ends produces an empty range at the old
                    // selection's end.
                    val newValue = w0.z0_2.e(manager.m().a, x2.d0_2.b(cursor, cursor))
                    manager.c.invoke(newValue)
                    manager.w = x2.l0_2(newValue.b)
                    manager.p(i0.a1_2.None)
                }
            }
        }
    }
}
