// Stand-in for androidx.emoji2's EmojiCompat (not served here). No emoji font is bundled with the
// app, so loading ends at once in the failed state, and callbacks registered or dispatched are
// told so on the main thread, as the library does when its font cannot be loaded.
package androidx.emoji2.text

import android.os.Handler
import android.os.Looper
import java.util.concurrent.locks.ReentrantReadWriteLock

class EmojiCompat private constructor() {
    val lock = ReentrantReadWriteLock()
    @Volatile var loadState: Int = LOAD_STATE_FAILED
    val initCallbacks: MutableSet<InitCallback> = HashSet()
    val mainHandler = Handler(Looper.getMainLooper())

    fun currentLoadState(): Int = loadState

    abstract class InitCallback {
        open fun onInitialized() {}
        open fun onFailed(throwable: Throwable?) {}
    }

    /** Tells [callbacks] the [loadState] that loading ended in. */
    class ListenerDispatcher(
        private val callbacks: Collection<InitCallback>,
        private val loadState: Int,
        private val throwable: Throwable?
    ) : Runnable {
        override fun run() {
            for (callback in callbacks) {
                if (loadState == LOAD_STATE_SUCCEEDED) callback.onInitialized() else callback.onFailed(throwable)
            }
        }
    }

    companion object {
        const val LOAD_STATE_LOADING = 0
        const val LOAD_STATE_SUCCEEDED = 1
        const val LOAD_STATE_FAILED = 2

        private val single by lazy { EmojiCompat() }

        /**
         * Never throws, whereas the library's getInstance throws IllegalStateException until
         * EmojiCompat.init has been called.
         */
        @JvmStatic
        fun getInstance(): EmojiCompat = single
    }
}
