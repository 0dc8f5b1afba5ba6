// Stand-in for androidx.activity's FullyDrawnReporter (androidx.activity is not served here):
// reports the activity fully drawn once, when reportFullyDrawn is called.
package androidx.activity

class FullyDrawnReporter(private val onReportFullyDrawn: () -> Unit) {
    val lock = Any()

    /** True once the activity has been reported fully drawn. */
    var isReady = false
        private set

    fun reportFullyDrawn() {
        synchronized(lock) {
            if (isReady) return
            isReady = true
        }
        onReportFullyDrawn()
    }
}
