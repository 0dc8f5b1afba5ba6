/*
 * Advances a particle burst once per display frame, scaling each update by elapsed time in 16.667
 * ms steps so motion keeps its speed at any frame rate, then publishes the frame time to timeState
 * and finally sets finishedState.
 */
package app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import kotlin.math.pow

/** Steps the particles once per frame until 4 s have passed or 600 frames were drawn. */
suspend fun ParticleAnimationCoroutine(
    particles: ParticleBurst,
    timeState: MutableState<Long>,
    finishedState: MutableState<Boolean>,
) {
    val start = (withFrameNanos { it } as Number).toLong()
    var last = start
    var index = 0
    while (true) {
        val anim = (withFrameNanos { it } as Number).toLong()
        val dt = ((anim - last) / 1_000_000f).coerceIn(0f, 64f)
        // A 33.3 ms gap gives 2 steps; gaps are capped at 64 ms and steps at 3, so a stalled frame
        // cannot make particles jump far.
        val stepped = (dt / 16.667f).coerceIn(0f, 3f)
        particles.offset += stepped
        // Damping compounds per step, so 2 steps scale velocity by 0.992² ≈ 0.984.
        val damp = 0.992f.pow(stepped)
        for (particle in particles.items as ArrayList<Particle>) {
            particle.vx *= damp
            particle.vy = particle.vy * damp + 0.18f * stepped
            particle.x += particle.vx * stepped
            particle.y += particle.vy * stepped
        }
        timeState.value = anim
        val ms = ((anim - start) / 1_000_000f)
        index = index + 1
        if (ms > 4_000f || index > 600) {
            break
        }
        last = anim
    }
    finishedState.value = true
}
