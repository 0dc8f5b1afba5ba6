package app.ui

import androidx.compose.runtime.ProduceStateScope
import androidx.compose.runtime.withFrameNanos
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/** Publishes the current time every 500 ms. */
val clockTicker: suspend ProduceStateScope<Long>.() -> Unit = {
  while (true) {
    // The loop ends only when the producer's coroutine is cancelled, which delay observes.
    value = System.currentTimeMillis()
    delay(500L)
  }
}

/** Publishes the current time every 250 ms. */
val fastClockTicker: suspend ProduceStateScope<Long>.() -> Unit = {
  while (true) {
    value = System.currentTimeMillis()
    delay(250L)
  }
}

/** Waits for frame after frame while the scope is active. */
val frameLoop: suspend CoroutineScope.() -> Unit = {
  while (isActive) {
    // The empty callback is there just to suspend until the next frame.
    withFrameNanos { }
  }
}
