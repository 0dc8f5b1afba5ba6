/*
 * Drives the glow with a produceState loop. The loop ticks a frame counter through withFrameNanos
 * while anything is still visible. The glow is drawn by a remembered ComposeLambda over the shared
 * ember state and particle field. The eased speed value both sets the fade and tells the loop when
 * the fade has finished.
 */
package app.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import app.screens.EmberGlowState
import app.ui.compose.ComposeLambda
import completion.AiUiState
import core.model.AiStatus

/**
 * The ember glow behind the AI panel's text while a continuation is generated: it fades in with
 * the generation, embers rise through it, and it fades out once the generation ends.
 */
@Composable
fun GlowOverlay(state: AiUiState, modifier: Modifier) {
    val generating = state.status == AiStatus.Generating
    // speed eases to 1 within 800 ms after a generation starts and back to 0 after it ends.
    val speed = animateFloatAsState(if (generating) 1f else 0f, tween(800))
    val embers = remember { EmberGlowState() }
    val field = remember { ParticleField() }
    // A frame clock: each frame's new value redraws the glow. It runs while generating, while the
    // glow fades out and until the last ember has gone; then the glow leaves the screen.
    val frame = remember { mutableLongStateOf(0L) }
    // Keyed on generating, so each start or end of a generation restarts the loop with the new
    // value captured.
    val running = produceState(generating, generating) {
        while (generating || speed.value > 0f || embers.particleStates.isNotEmpty()) {
            value = true
            withFrameNanos { frame.longValue = it }
        }
        value = false
    }
    // Built once, so it keeps the same ember state, speed, frame clock and field for as long as
    // the overlay stays in composition.
    val draw = remember { ComposeLambda(embers, speed, frame, field, 2) }
    if (running.value) {
        Canvas(modifier.testTag("ai-glow")) { draw(this) }
    }
}
