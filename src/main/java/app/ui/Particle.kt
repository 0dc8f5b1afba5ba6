/*
 * Carries one particle: its position and velocity can change, while its shape, sway and colour are
 * fixed. Several particle drawers share it, each reading only the fields it needs. The primary
 * constructor lists vy before vx, and the burst constructor takes vx before vy, so the burst
 * constructor forwards them by name to keep them apart.
 */
package app.ui

import androidx.compose.ui.graphics.Color

/**
 * One particle of the app's effects: the ambient field ([ParticleField]: size, alpha, sway), the
 * save burst (velocity, radius, colour) and the ember glow (drift, sway, lifetime, fading).
 * [age] and [fadeStart] are advanced by the drawers; a negative [fadeStart] means no fade yet.
 */
class Particle(
    var x: Float,
    var y: Float,
    var vy: Float = 0f,
    var vx: Float = 0f,
    val swayAmp: Float = 0f,
    val swayFreq: Float = 0f,
    val phase: Float = 0f,
    val radius: Float = 0f,
    val lifetime: Float = 0f,
    val fadeChance: Float = 0f,
    val size: Float = radius,
    val alpha: Float = 1f,
    val color: Color = Color.White,
) {
    /** A burst particle: position, velocity, radius and packed colour. */
    constructor(x: Float, y: Float, vx: Float, vy: Float, radius: Float, color: ULong) :
        this(x, y, vy = vy, vx = vx, radius = radius, color = Color(color))

    var age = 0f
    var fadeStart = -1f

    /**
     * These aliases read the current vx, vy, swayAmp and swayFreq on every access, so a vx changed
     * by a drawer shows through velocityX.
     */
    val velocityX: Float get() = vx
    val velocityY: Float get() = vy
    val swayAmplitude: Float get() = swayAmp
    val swayFrequency: Float get() = swayFreq
}
