// Stand-in for datatransport's SafeLoggingExecutor (the library is not served): runs each task on
// the given executor and logs, instead of throwing, what a task throws.
package com.google.android.datatransport.runtime

import android.util.Log
import java.util.concurrent.Executor

class SafeLoggingExecutor(private val delegate: Executor) : Executor {
    override fun execute(command: Runnable) {
        delegate.execute {
            try {
                command.run()
            } catch (e: Exception) {
                Log.e("SafeLoggingExecutor", "Background execution failure.", e)
            }
        }
    }
}
