/*
 * Shows a one-time particle burst for each save. SaveFlash keys its state on savedAt, so each new
 * save time gets a fresh ParticleBurst, frame counter and finished flag, and a new run of
 * ParticleAnimationCoroutine over them. drawBurst spawns the particles on its first draw, when the
 * canvas size is known, then draws them at the current fade. The Canvas is removed once finished
 * becomes true.
 */
package app.ui

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.testTag
import app.theme.AppPalette
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

/**
 * A burst of particles over the screen each time [savedAt] changes to a new save time; 0 shows
 * nothing. The burst runs for at most 4 s (see [ParticleAnimationCoroutine]).
 */
@Composable
fun SaveFlash(savedAt: Long, modifier: Modifier) {
    // With 0, nothing is composed, so no coroutine starts and no burst state is kept.
    if (savedAt == 0L) return
    // key discards the remembered burst and restarts the effect whenever savedAt changes. That is
    // what starts a new burst instead of continuing the old one.
    key(savedAt) {
        val burst = remember { ParticleBurst() }
        val frame = remember { mutableStateOf(0L) }
        val finished = remember { mutableStateOf(false) }
        // Keyed on Unit, so within one savedAt the effect starts once and is cancelled when the
        // key block leaves composition.
        LaunchedEffect(Unit) { ParticleAnimationCoroutine(burst, frame, finished) }
        // Once finished is true, the Canvas leaves composition. The burst state stays remembered
        // until savedAt changes.
        if (!finished.value) {
            Canvas(modifier.testTag("save-flash")) {
                // Read so that each frame of the animation redraws the burst.
                frame.value
                drawBurst(burst)
            }
        }
    }
}

/**
 * Draws [burst]: 140 particles spawned once from the top centre, falling and fading out over 240
 * steps (the holder's offset).
 */
fun DrawScope.drawBurst(burst: ParticleBurst) {
    @Suppress("UNCHECKED_CAST")
    val items = burst.items as ArrayList<Particle>
    // Spawning waits for the first draw, where size is known. Setting active makes later draws
    // skip it, so the list is filled once per burst.
    if (!burst.active) {
        burst.active = true
        repeat(140) {
            // Within 0.8 pi around straight down, at 6 to 15 times the density.
            val angle = (Random.nextDouble() - 0.5) * Math.PI * 0.8 + Math.PI / 2.0
            val speed = (Random.nextFloat() * 9f + 6f) * density
            // The extra factor, between 0.6 and 1.6, only widens or narrows the sideways spread;
            // vy is not scaled by it.
            val vx = (Random.nextFloat() + 0.6f) * cos(angle).toFloat() * speed
            val vy = sin(angle).toFloat() * speed
            // The radius is 2.5 to 5.5 times the density.
            val radius = (Random.nextFloat() * 3f + 2.5f) * density
            // All particles start at the horizontal centre, 6% down the canvas. On a canvas 1000
            // pixels tall, that is y = 60.
            items += Particle(size.width / 2f, size.height * 0.06f, vx, vy, radius, AppPalette.particleColors.random().value)
        }
    }
    // fade falls linearly from 1 at offset 0 to 0 at offset 240; offset 60 gives 0.75. Offsets
    // past 240 are clamped to 0, where drawing stops.
    val fade = (1f - burst.offset / 240f).coerceIn(0f, 1f)
    if (fade <= 0f) return
    for (p in items) {
        // Particles more than 40 pixels below the canvas are skipped but stay in the list.
        if (p.y > size.height + 40f) continue
        val center = Offset(p.x, p.y)
        // The colour's own alpha is scaled. A palette colour at alpha 0.5 therefore draws at 0.25
        // when fade is 0.5.
        drawCircle(p.color.copy(alpha = p.color.alpha * fade), p.radius, center)
        // A bright core that fades faster than the particle.
        drawCircle(Color.White.copy(alpha = fade * fade), p.radius * 0.42f, center)
    }
}
