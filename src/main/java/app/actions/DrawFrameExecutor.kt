/*
 * Lets work wait for the activity's next drawn frame. execute stores one runnable and forces a
 * redraw, and onDraw runs it. Once the activity's drawn reporter is ready, or ten seconds pass
 * with nothing pending, the executor posts itself so that run removes the draw listener. Until
 * attachDrawListener adds the listener, execute runs the runnable on the next animation frame
 * instead.
 */
package app.actions

import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewTreeObserver

import java.util.concurrent.Executor
import androidx.activity.ComponentActivity

/** Runs the posted runnable on the next draw frame of the activity's decor view. */
class DrawFrameExecutor(val activity: ComponentActivity) :
    ViewTreeObserver.OnDrawListener, Runnable, Executor {

    var pendingRunnable: Runnable? = null
    var drawScheduled = false

    // Without a pending runnable, the draw listener is removed once this time has passed.
    val deadlineMillis = SystemClock.uptimeMillis() + 10000L

    fun attachDrawListener(view: View) {
        if (!drawScheduled) {
            drawScheduled = true
            view.viewTreeObserver.addOnDrawListener(this)
        }
    }

    override fun onDraw() {
        val runnable = pendingRunnable
        if (runnable != null) {
            runnable.run()
            pendingRunnable = null
            val reporter = activity.drawnReporter.value
            val ready = synchronized(reporter.lock) { reporter.isReady }
            if (ready) {
                drawScheduled = false
                // Removal is posted rather than done here because ViewTreeObserver does not allow
                // removing a draw listener from inside onDraw.
                activity.window.decorView.post(this)
            }
        } else if (SystemClock.uptimeMillis() > deadlineMillis) {
            drawScheduled = false
            activity.window.decorView.post(this)
        }
    }

    override fun run() {
        activity.window.decorView.viewTreeObserver.removeOnDrawListener(this)
    }

    override fun execute(runnable: Runnable) {
        pendingRunnable = runnable
        val decorView = activity.window.decorView
        if (drawScheduled) {
            // invalidate must be called on the main thread; postInvalidate schedules the redraw
            // from any other thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                decorView.invalidate()
            } else {
                decorView.postInvalidate()
            }
        } else {
            decorView.postOnAnimation { pendingRunnable?.run(); pendingRunnable = null }
        }
    }
}
