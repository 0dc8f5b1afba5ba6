/*
 * Holds three unrelated bodies behind one Function1, picked by caseIndex, each casting the four
 * captures and the argument to the types it needs. Case 2 draws onto a DrawScope: a vertical
 * highlight gradient, the particle field clipped below the top 15%, then it advances, spawns and
 * draws the glowing particles kept in the EmberGlowState, timing each frame against the previous
 * call. Case 4 reads a channel into a ByteBuffer, stores the byte count in an IntRef and rethrows
 * failures as cancellation or a ktor timeout. Case 7 turns animation frames into scroll deltas,
 * keeping the last value and velocity in FloatRefs.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package app.ui.compose

import androidx.compose.animation.core.AnimationScope
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.ScrollScope
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.LinearGradient
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipRect
import app.screens.EmberGlowState
import app.ui.Particle
import app.ui.ParticleField
import app.theme.AppPalette
import io.ktor.client.request.HttpRequestData
import java.net.SocketTimeoutException
import java.nio.ByteBuffer
import java.nio.channels.ReadableByteChannel
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.sin
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.job
import kotlin.random.Random

/**
 * The captures are untyped, so a caller must pass the types that the chosen caseIndex casts to; a
 * mismatch throws ClassCastException inside invoke, and an unknown index does nothing and returns
 * Unit.
 */
class ComposeLambda(
    @JvmField val capture1: Any?,
    @JvmField val capture2: Any?,
    @JvmField val capture3: Any?,
    @JvmField val capture4: Any?,
    @JvmField val caseIndex: Int,
) : Function1<Any?, Any?> {
    @OptIn(InternalCoroutinesApi::class)
    @Suppress("UNCHECKED_CAST")
    override fun invoke(argument: Any?): Any? {
        // Case 2 is the app's ember glow; 4 and 7 are ktor's and foundation's. The other merged
        // library lambdas used internals of their libraries and went.
        return when (caseIndex) {
            2 -> {
                val timeMonotonic = capture1 as EmberGlowState
                val animSpeed = capture2 as ValueHolder
                val intensity = capture3 as ValueHolder
                val leaderOverrides = capture4 as ParticleField
                val drawScope = argument as DrawScope
                // Stop colours scale alpha by the animSpeed value; with a value of 1 the alphas
                // run 0, 0.12, 0.34 and 0.68 from top to bottom.
                val width = arrayOf(
                    0.0f to Color.Transparent,
                    0.45f to AppPalette.highlightColor.copy(alpha = (animSpeed.value as Number).toFloat() * 0.12f),
                    0.75f to AppPalette.highlightColor.copy(alpha = (animSpeed.value as Number).toFloat() * 0.34f),
                    1.0f to AppPalette.highlightColor.copy(alpha = (animSpeed.value as Number).toFloat() * 0.68f),
                )
                // Offsets are packed as two float bit patterns: x in the high word, y in the low word.
                val gradientStart = (0.0f.toRawBits().toLong() shl 32) or (0.0f.toRawBits().toLong() and 0xffffffffL)
                // An end of x 0 and y infinity makes the gradient run straight down, since Compose
                // resolves an infinite coordinate to the drawn size.
                val gradientEnd = (0.0f.toRawBits().toLong() shl 32) or (Float.POSITIVE_INFINITY.toRawBits().toLong() and 0xffffffffL)
                // Colours and offsets are split into two lists in the same order, so index i of
                // each still describes one stop.
                val colors = ArrayList<Color>(width.size)
                for (stop in width) {
                    colors.add(Color(stop.second.value))
                }
                val offsets = ArrayList<Float>(width.size)
                for (stop in width) {
                    offsets.add(stop.first)
                }
                // Vertical background gradient over the whole canvas.
                drawScope.drawRect(LinearGradient(colors, offsets, Offset(gradientStart), Offset(gradientEnd)))
                // Only the read is needed here; the value itself is not used.
                (intensity.value as Number).toFloat()
                // Top edge of the clip; a canvas 1000 px high starts the clip at 150 px.
                val rawDataPreserved = Float.fromBits((drawScope.packedSize() and 0xffffffffL).toInt()) * 0.15f
                val clipRight = Float.fromBits((drawScope.packedSize() shr 32).toInt())
                val clipBottom = Float.fromBits((drawScope.packedSize() and 0xffffffffL).toInt())
                // The overlay is drawn below the top 15% of the canvas only.
                drawScope.clipRect(0.0f, rawDataPreserved, clipRight, clipBottom) {
                    // The particle field gets the clipped scope, so nothing it draws reaches the
                    // top band.
                    leaderOverrides.drawParticles(this, (animSpeed.value as Number).toFloat())
                }
                // This speed value caps the particle count and scales each glow's alpha; at 0 or
                // below no new particles spawn, though existing ones still move.
                val thetaRad = (animSpeed.value as Number).toFloat()
                val particleThrottle = timeMonotonic.particleStates
                val termIndex = System.nanoTime()
                val h0 = timeMonotonic.lastFrameNanos
                // Frame time in milliseconds: the first frame, with no stored time, assumes 16 ms;
                // later gaps are clamped to 0..64, so a 200 ms pause advances particles by only 64
                // ms.
                val deltaTime = if (h0 == 0L) 16.0f else ((termIndex - h0) / 1E06f).coerceIn(0.0f, 64.0f)
                // The timestamp is saved before the size check, so frames with an empty canvas
                // still reset the timer.
                timeMonotonic.lastFrameNanos = termIndex
                val ULinkLayerSize = Float.fromBits((drawScope.packedSize() shr 32).toInt())
                val vLinkLayerSize = Float.fromBits((drawScope.packedSize() and 0xffffffffL).toInt())
                if (!(ULinkLayerSize <= 0.0f) && !(vLinkLayerSize <= 0.0f)) {
                    // Speeds, sway and radii are multiplied by density so particles move and size
                    // alike across screen densities.
                    val depthSense = drawScope.density
                    if (thetaRad > 0.0f) {
                        // Particle cap grows with width; width 1000 and speed 1 give (20 + 6) × 1
                        // = 26, truncated by toInt.
                        val pixelsToMeters = ((ULinkLayerSize * 0.02f + 6.0f) * thetaRad).toInt()
                        timeMonotonic.spawnAccumulator += deltaTime
                        // One spawn attempt per 90 ms of accumulated frame time.
                        while (true) {
                            val accumulated = timeMonotonic.spawnAccumulator
                            if (!(accumulated >= 90.0f)) {
                                break
                            }
                            // Subtracting rather than zeroing keeps the remainder; 200 ms
                            // accumulated yields two attempts and leaves 20. An attempt made at
                            // the cap is used up without adding anything.
                            timeMonotonic.spawnAccumulator = accumulated - 90.0f
                            if (particleThrottle.size < pixelsToMeters) {
                                val random = Random.Default
                                // The first two arguments place a new particle anywhere across the
                                // width and within the bottom quarter of the height; the rest are
                                // drawn from fixed random ranges.
                                particleThrottle.add(
                                    Particle(
                                        random.nextFloat() * ULinkLayerSize,
                                        vLinkLayerSize - random.nextFloat() * vLinkLayerSize * 0.25f,
                                        -(random.nextFloat() * 0.014f + 0.006f) * depthSense,
                                        (random.nextFloat() - 0.5f) * 0.006f * depthSense,
                                        (random.nextFloat() * 0.01f + 0.004f) * depthSense,
                                        random.nextFloat() * 0.0025f + 0.001f,
                                        random.nextFloat() * 6.2831855f,
                                        (random.nextFloat() * 1.6f + 0.7f) * depthSense,
                                        random.nextFloat() * 3600.0f + 2600.0f,
                                        random.nextFloat() * 0.0004f + 0.00018f,
                                    )
                                )
                            }
                        }
                    }
                    // Walked from the end so that removing a particle keeps the indices still to visit.
                    var j0 = particleThrottle.size - 1
                    if (j0 >= 0) {
                        while (true) {
                            val j0nm1 = j0 - 1
                            val definitionState = particleThrottle[j0] as Particle
                            val phase = definitionState.phase
                            definitionState.age += deltaTime
                            // Fading starts at most once per particle, with a per-frame chance of
                            // fadeChance × deltaTime; a negative fadeStart marks it as not yet
                            // fading.
                            if (definitionState.fadeStart < 0.0f && Random.Default.nextFloat() < definitionState.fadeChance * deltaTime) {
                                definitionState.fadeStart = definitionState.age
                            }
                            val previousY = definitionState.y
                            // Negative vertical speeds from spawning make particles rise.
                            definitionState.y = definitionState.velocityY * deltaTime + previousY
                            val previousX = definitionState.x
                            val driftX = definitionState.velocityX
                            // Horizontal motion is the drift speed plus a sine sway that depends
                            // on age and the particle's own phase.
                            definitionState.x = (sin(definitionState.age * definitionState.swayFrequency + phase) * definitionState.swayAmplitude + driftX) * deltaTime + previousX
                            val fadeScalarRaw = definitionState.age
                            val ageNormalized = fadeScalarRaw / definitionState.lifetime
                            val fadeEndTime = definitionState.fadeStart
                            // Fraction of the 280 ms fade already run; fadeStart 1000 and age 1140
                            // give 0.5.
                            val startFadeAge = if (fadeEndTime < 0.0f) 0.0f else (fadeScalarRaw - fadeEndTime) / 280.0f
                            // A particle is dropped once its lifetime is spent, it has risen more
                            // than 6 dp above the top, or its fade has finished.
                            if (!(ageNormalized >= 1.0f) && !(definitionState.y < -6.0f * depthSense) && !(startFadeAge >= 1.0f)) {
                                // Fade-in over the first 260 ms of age; age 130 gives half
                                // opacity.
                                var position = fadeScalarRaw / 260.0f
                                if (position > 1.0f) {
                                    position = 1.0f
                                }
                                if (fadeEndTime >= 0.0f) {
                                    position *= 1.0f - startFadeAge
                                }
                                // The sine term flickers between 0.3 and 1.0 before the fade-in,
                                // fade-out and speed factors apply.
                                val aDim = (sin(phase * 3.0f + fadeScalarRaw * 0.02f) * 0.35f + 0.65f) * position * thetaRad
                                if (!(aDim <= 0.01f)) {
                                    // Radius shrinks linearly with age, so a particle at half its
                                    // lifetime is drawn at half size.
                                    val r = (1.0f - ageNormalized) * definitionState.radius
                                    if (!(r <= 0.01f)) {
                                        // The glow extends to 3.2 times the radius; radius 2 gives
                                        // a 6.4 px glow.
                                        val h = r * 3.2f
                                        // Inner colour at the centre, middle colour at 30% with
                                        // slightly less alpha, and the outer colour at its own
                                        // alpha on the rim.
                                        val strokePixels = arrayOf(
                                            0.0f to AppPalette.inner.copy(alpha = aDim.coerceIn(0.0f, 1.0f)),
                                            0.3f to AppPalette.middle.copy(alpha = (aDim * 0.8f).coerceIn(0.0f, 1.0f)),
                                            1.0f to AppPalette.outer,
                                        )
                                        val center = (definitionState.x.toRawBits().toLong() shl 32) or
                                            (definitionState.y.toRawBits().toLong() and 0xffffffffL)
                                        val shortHalfDimension = Brush.radialGradient(*strokePixels, center = Offset(center), radius = h)
                                        drawScope.drawCircle(shortHalfDimension, h, Offset(center))
                                    }
                                }
                            } else {
                                // Removing at j0 leaves lower indices untouched, and j0nm1 was
                                // taken before the removal.
                                particleThrottle.removeAt(j0)
                            }
                            if (j0nm1 < 0) {
                                break
                            }
                            j0 = j0nm1
                        }
                    }
                }
                Unit
            }
            4 -> {
                // Receives the value read returns, which for a ReadableByteChannel is -1 at end of
                // stream.
                val rawIndicator = capture1 as Ref.IntRef
                val channel: ReadableByteChannel = capture2 as ReadableByteChannel
                val accumulator = capture3 as HttpRequestData
                val targetChannel = capture4 as CoroutineContext
                val dataOutbound = argument as ByteBuffer
                val read = try {
                    channel.read(dataOutbound)
                } catch (ce: Throwable) {
                    var cause = ce
                    // A cancelled job reports its own cancellation instead of the read failure.
                    val cancellation = runCatching {
                        // If the context has no Job, or the job has not yet completed, this call
                        // throws and runCatching yields null, so the read failure is kept; this
                        // call is why invoke opts in to InternalCoroutinesApi.
                        targetChannel.job.getCancellationException()
                    }.getOrNull() as CancellationException?
                    if (cancellation != null) {
                        cause = cancellation
                    }
                    // Only a JDK socket timeout is wrapped as ktor's timeout carrying the request;
                    // any other cause is rethrown unchanged.
                    throw if (cause is SocketTimeoutException) io.ktor.client.plugins.SocketTimeoutException(accumulator, cause) else cause
                }
                // Set only after a successful read; a throw leaves the previous count in place.
                rawIndicator.element = read
                Unit
            }
            7 -> {
                val lastValue = capture1 as Ref.FloatRef
                val consumer = capture2 as ScrollScope
                val velocity = capture3 as Ref.FloatRef
                val physicsFeeder = argument as AnimationScope<Float, AnimationVector1D>
                // Change since the last frame; a last value of 10 and a new value of 25 scroll by
                // 15.
                val delta = physicsFeeder.value - lastValue.element
                val consumed = consumer.scrollBy(delta)
                lastValue.element = physicsFeeder.value
                // Velocity is kept in the shared ref so the caller can read it once the animation
                // ends or is cancelled.
                velocity.element = physicsFeeder.velocity
                // Stop once the consumer leaves more than half a pixel unconsumed.
                if (abs(delta - consumed) > 0.5f) {
                    physicsFeeder.cancelAnimation()
                }
                Unit
            }
            else -> Unit
        }
    }
}

// The state holders the captures are read through.
private typealias ValueHolder = State<*>

// The canvas size packed as width (high 32 bits) and height (low 32 bits), as Size keeps it.
private fun DrawScope.packedSize(): Long = size.packedValue
