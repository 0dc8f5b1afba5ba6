/*
 * Draws a few soft glowing circles that rise slowly, sway sideways and wrap back to the bottom.
 * The instance keeps its particles and the previous frame time between calls, so it has to live
 * across frames with drawParticles called once per frame. The first call with a non-empty size
 * spawns the particles against that size.
 */
package app.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import app.theme.AppPalette
import kotlin.math.pow
import kotlin.math.sin
import kotlin.random.Random

class ParticleField {
  private val particles = ArrayList<Particle>()
  /**
   * Zero means no frame has been drawn yet.
   */
  private var lastFrameNanos: Long = 0L
  private var spawned = false

  fun drawParticles(s: DrawScope, density: Float) {
    val w = s.size.width
    val h = s.size.height
    if (w <= 0f || h <= 0f) return
    if (!spawned) {
      // Spawn the field once, scattered across the width and starting in the
      // lower half of the canvas or below it.
      repeat(7) {
        particles +=
            Particle(
                x = Random.nextFloat() * w,
                y = h * (0.45f + Random.nextFloat() * 0.7f),
                vy = -(0.004f + Random.nextFloat() * 0.010f),
                size = h * (0.30f + Random.nextFloat() * 0.35f),
                alpha = 0.45f + Random.nextFloat() * 0.35f,
                phase = (Random.nextFloat() * 6.2831855f),
                swayAmp = 0.004f + Random.nextFloat() * 0.008f,
                swayFreq = 0.0004f + Random.nextFloat() * 0.001f,
            )
      }
      spawned = true
    }

    val now = System.nanoTime()
    // dt is in milliseconds: 16 on the first frame, otherwise the real gap clamped to 0–64. A 100
    // ms stall therefore moves particles as if only 64 ms had passed.
    val dt = if (lastFrameNanos == 0L) 16f else ((now - lastFrameNanos) / 1_000_000f).coerceIn(0f, 64f)
    lastFrameNanos = now

    for (p in particles) {
      // Age drives the sideways sway.
      p.age += dt
      p.y += p.vy * dt
      p.x += sin(p.phase + p.age * p.swayFreq) * p.swayAmp * dt

      // Wrap to the bottom when it floats off the top.
      if (p.y + p.size < 0f) {
        p.y = h + p.size
        p.x = Random.nextFloat() * w
      }

      // Alpha grows toward the bottom: y/h is clamped to 0–1 and raised to 0.7. A particle at
      // mid-height keeps about 0.62 of its alpha, and one at the top keeps none.
      val bias = (p.y / h).let { it.coerceIn(0f, 1f) }.pow(0.7f)
      val a = (p.alpha * density * bias).coerceIn(0f, 1f)
      // Nearly invisible particles are skipped rather than drawn.
      if (a <= 0.01f) continue
      // The gradient runs from full alpha at the centre to half at 60% of the radius and
      // transparent at the edge.
      s.drawCircle(
          brush =
              // Soft radial fade from the particle's center.
              Brush.radialGradient(
                  0f to AppPalette.particle.copy(alpha = a),
                  0.6f to AppPalette.particle.copy(alpha = a * 0.5f),
                  1f to Color.Transparent,
                  center = Offset(p.x, p.y),
                  radius = p.size,
              ),
          radius = p.size,
          center = Offset(p.x, p.y),
      )
    }
  }
}
