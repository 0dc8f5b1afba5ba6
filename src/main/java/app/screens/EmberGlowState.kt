/*
 * A plain mutable holder: the list and both counters are changed in place between frames.
 */
package app.screens

import app.ui.Particle

/** What the ember glow keeps between frames: its live embers, the last frame time, spawn time owed. */
class EmberGlowState {
    val particleStates = ArrayList<Particle>()
    var lastFrameNanos = 0L
    var spawnAccumulator = 0f
}
