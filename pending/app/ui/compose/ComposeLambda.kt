package app.ui.compose

import app.animation.AnimationEntry
import app.animation.ContextTransform
import app.animation.FeedbackSender
import app.animation.TimelineState
import app.animation.Timing
import app.behavior.ScrollHandler
import app.brushes.BrushFactory
import app.composable.ComposableBlock
import app.drawing.PaintScope
import app.errors.Timeouts
import app.graphics.LinearGradientPaint
import app.graphics.PackedColor
import app.host.HostView
import app.io.ByteSource
import app.keyboard.FieldValue
import app.keyboard.Holder
import app.keyboard.ImeConfig
import app.keyboard.KeyboardSession
import app.keys.KeyLambda
import app.lazylist.LazyLambda
import app.lazylist.LazyScope
import app.paint.DrawState
import app.registry.RegistryEntry
import app.registry.SheetRegistry
import app.request.RequestInfo
import app.runtime.ReadableStateHolder
import app.runtime.RuntimeLambda
import app.runtime.ValueHolder
import app.ui.VaultScreens
import app.screens.ColorPalette
import app.screens.EditorLambdaHolder
import app.screens.Particle
import app.ui.ParticleField
import app.screens.ScreenItemLambda
import app.screens.ScreenLambda
import app.screens.ScreenRowLambda
import app.screens.ScreenSingletons
import app.screens.StopCondition
import app.scroll.Deltas
import app.scroll.ScrollConsumer
import app.scroll.ScrollTarget
import app.sheet.PassphraseHelper
import app.tasks.Jobs
import app.tasks.TaskScope
import app.textinput.CodexSetupBody
import app.textinput.InputFieldState
import app.ui.GlowEffects
import java.io.IOException
import java.net.SocketTimeoutException
import java.nio.ByteBuffer
import java.nio.channels.ReadableByteChannel
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.sin
import kotlin.random.Random

/**
 * A single function object whose behaviour depends on caseIndex. Each case casts the four captures
 * and the argument to its own types, so a mismatch throws ClassCastException.
 */
class ComposeLambda(
    @JvmField val capture1: Any?,
    @JvmField val capture2: Any?,
    @JvmField val capture3: Any?,
    @JvmField val capture4: Any?,
    @JvmField val caseIndex: Int,
) : Function1<Any?, Any?> {
    override fun invoke(argument: Any?): Any? {
        // Any caseIndex outside 0..7 takes the else branch.
        return when (caseIndex) {
            0 -> {
                val dispatch = capture1 as LambdaDispatch
                val onPrew = capture2 as ScreenModel
                val onPreSos = capture3 as HostView
                val onPreInbox = capture4 as ScreenOptions
                // The screens must be stored before the dispose lambda that captures dispatch is
                // returned.
                dispatch.screens = VaultScreens(onPrew, onPreSos, onPreInbox)
                ComposeDisposeLambda(1, dispatch)
            }
            1 -> {
                val isSearching = capture1 as ReadableStateHolder
                val selectedCity = capture2 as ReadableStateHolder
                val vaultEntries = capture3 as ReadableStateHolder
                val vaultError = capture4 as ReadableStateHolder
                val scope = argument as LazyScope
                // Loading takes priority, then a non-null selectedCity value, then the empty
                // state, then the list.
                if (isSearching.value as Boolean) {
                    LazyScope.addItem(scope, ScreenSingletons.loadingItem)
                } else if ((selectedCity.value as String?) != null) {
                    val errorContent = ScreenLambda(2, selectedCity)
                    LazyScope.addItem(scope, ComposableBlock(1138753794, errorContent, true))
                } else if ((vaultEntries.value as List<*>).isEmpty()) {
                    LazyScope.addItem(scope, ScreenSingletons.emptyItem)
                } else {
                    val vaultEntriesForList = vaultEntries.value as List<*>
                    val keySelector = KeyLambda(21)
                    val count = vaultEntriesForList.size
                    val itemKey = RuntimeLambda(8, keySelector, vaultEntriesForList)
                    val contentType = ScreenItemLambda(3, vaultEntriesForList)
                    val itemContent = ScreenRowLambda(vaultEntriesForList, vaultError, 1)
                    // Keys, content types and rows all read the same list snapshot, so count and
                    // indices agree.
                    scope.addItems(count, itemKey, contentType, ComposableBlock(802480018, itemContent, true))
                }
                Unit
            }
            2 -> {
                val timeMonotonic = capture1 as EditorLambdaHolder
                val animSpeed = capture2 as ValueHolder
                val intensity = capture3 as ValueHolder
                val leaderOverrides = capture4 as ParticleField
                val drawScope = argument as PaintScope
                val width = arrayOf(
                    0.0f to PackedColor(PackedColor.BLACK),
                    0.45f to PackedColor(PackedColor.withAlpha(GlowEffects.highlightColor, (animSpeed.value as Number).toFloat() * 0.12f)),
                    0.75f to PackedColor(PackedColor.withAlpha(GlowEffects.highlightColor, (animSpeed.value as Number).toFloat() * 0.34f)),
                    1.0f to PackedColor(PackedColor.withAlpha(GlowEffects.highlightColor, (animSpeed.value as Number).toFloat() * 0.68f)),
                )
                // Offsets are packed as two float bit patterns: x in the high word, y in the low word.
                val gradientStart = (0.0f.toRawBits().toLong() shl 32) or (0.0f.toRawBits().toLong() and 0xffffffffL)
                // Start point (0, 0) and end point (0, +infinity) make the gradient run straight
                // down.
                val gradientEnd = (0.0f.toRawBits().toLong() shl 32) or (Float.POSITIVE_INFINITY.toRawBits().toLong() and 0xffffffffL)
                val colors = ArrayList<PackedColor>(width.size)
                for (stop in width) {
                    colors.add(PackedColor(stop.second.value))
                }
                val offsets = ArrayList<Float>(width.size)
                for (stop in width) {
                    offsets.add(stop.first)
                }
                // Vertical background gradient over the whole canvas.
                PaintScope.fillRect(drawScope, LinearGradientPaint(colors, offsets, gradientStart, gradientEnd), 0L, 0L, 0.0f, null, 62)
                // Only the read is needed here; the value itself is not used.
                (intensity.value as Number).toFloat()
                // Height sits in the low word of the packed size. For a 1000-px-tall canvas the
                // clip starts at y = 150.
                val rawDataPreserved = Float.fromBits((drawScope.packedSize() and 0xffffffffL).toInt()) * 0.15f
                val clipRight = Float.fromBits((drawScope.packedSize() shr 32).toInt())
                val clipBottom = Float.fromBits((drawScope.packedSize() and 0xffffffffL).toInt())
                val drawState = drawScope.drawState()
                val savedSize = drawState.packedSize()
                // The clip is undone in finally, along with the saved size, so a throwing draw
                // can't leave later drawing clipped.
                drawState.canvas().save()
                try {
                    // The overlay is drawn below the top 15% of the canvas only.
                    ((drawState.transform as ContextTransform).state as DrawState).canvas()
                        .clipRect(0.0f, rawDataPreserved, clipRight, clipBottom, 1)
                    leaderOverrides.draw(drawScope, (animSpeed.value as Number).toFloat())
                } finally {
                    drawState.canvas().restore()
                    drawState.setPackedSize(savedSize)
                }
                val thetaRad = (animSpeed.value as Number).toFloat()
                val particleThrottle = timeMonotonic.particleStates
                val termIndex = System.nanoTime()
                val h0 = timeMonotonic.lastFrameNanos
                // Frame time in milliseconds. The first frame (lastFrameNanos still 0) assumes 16
                // ms. Later frames are clamped to 0..64, so 33,000,000 ns gives 33 ms and a 200 ms
                // stall counts as only 64 ms, which stops particles from jumping or spawning in
                // bursts.
                val deltaTime = if (h0 == 0L) 16.0f else ((termIndex - h0) / 1E06f).coerceIn(0.0f, 64.0f)
                timeMonotonic.lastFrameNanos = termIndex
                val ULinkLayerSize = Float.fromBits((drawScope.packedSize() shr 32).toInt())
                val vLinkLayerSize = Float.fromBits((drawScope.packedSize() and 0xffffffffL).toInt())
                // Nothing is spawned or updated on a zero or negative canvas size.
                if (!(ULinkLayerSize <= 0.0f) && !(vLinkLayerSize <= 0.0f)) {
                    val depthSense = drawScope.density()
                    if (thetaRad > 0.0f) {
                        // Cap on live particles. A width of 1080 at speed 1 gives (21.6 + 6) * 1 =
                        // 27. At speed 0 nothing spawns, but existing particles still update.
                        val pixelsToMeters = ((ULinkLayerSize * 0.02f + 6.0f) * thetaRad).toInt()
                        // The remainder below 90 ms carries over to the next frame. When the
                        // particle cap is reached, an attempt still uses up its 90 ms.
                        timeMonotonic.spawnAccumulator += deltaTime
                        // One spawn attempt per 90 ms of accumulated frame time.
                        while (true) {
                            val accumulated = timeMonotonic.spawnAccumulator
                            if (!(accumulated >= 90.0f)) {
                                break
                            }
                            timeMonotonic.spawnAccumulator = accumulated - 90.0f
                            if (particleThrottle.size < pixelsToMeters) {
                                val random = Random.Default
                                // New particles start at a random x within the bottom 25% of the
                                // height. The third value is always negative, and the phase value
                                // lies in 0..2π.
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
                    // An empty list skips the update loop entirely.
                    if (j0 >= 0) {
                        while (true) {
                            val j0nm1 = j0 - 1
                            val definitionState = particleThrottle[j0] as Particle
                            val phase = definitionState.phase
                            definitionState.age += deltaTime
                            // Fading starts at most once. fadeStart below 0 means it hasn't begun,
                            // and the chance per frame grows with deltaTime.
                            if (definitionState.fadeStart < 0.0f && Random.Default.nextFloat() < definitionState.fadeChance * deltaTime) {
                                definitionState.fadeStart = definitionState.age
                            }
                            val previousY = definitionState.y
                            definitionState.y = definitionState.velocityY * deltaTime + previousY
                            val previousX = definitionState.x
                            val driftX = definitionState.velocityX
                            definitionState.x = (sin(definitionState.age * definitionState.swayFrequency + phase) * definitionState.swayAmplitude + driftX) * deltaTime + previousX
                            val fadeScalarRaw = definitionState.age
                            val ageNormalized = fadeScalarRaw / definitionState.lifetime
                            val fadeEndTime = definitionState.fadeStart
                            // Fade progress is 0 until fading starts, then reaches 1 after 280 ms.
                            val startFadeAge = if (fadeEndTime < 0.0f) 0.0f else (fadeScalarRaw - fadeEndTime) / 280.0f
                            // The particle is removed once it outlives its lifetime, rises above
                            // -6 density units, or finishes fading.
                            if (!(ageNormalized >= 1.0f) && !(definitionState.y < -6.0f * depthSense) && !(startFadeAge >= 1.0f)) {
                                // Fades in over the first 260 ms of age. Age 130 gives 0.5.
                                var position = fadeScalarRaw / 260.0f
                                if (position > 1.0f) {
                                    position = 1.0f
                                }
                                if (fadeEndTime >= 0.0f) {
                                    position *= 1.0f - startFadeAge
                                }
                                // The sine term keeps flicker between 0.3 and 1.0, then it is
                                // scaled by fade and speed.
                                val aDim = (sin(phase * 3.0f + fadeScalarRaw * 0.02f) * 0.35f + 0.65f) * position * thetaRad
                                if (!(aDim <= 0.01f)) {
                                    // Radius shrinks linearly to zero over the lifetime.
                                    val r = (1.0f - ageNormalized) * definitionState.radius
                                    if (!(r <= 0.01f)) {
                                        // The glow circle is 3.2 times the particle radius.
                                        val h = r * 3.2f
                                        val strokePixels = arrayOf(
                                            0.0f to PackedColor(PackedColor.withAlpha(ColorPalette.inner, aDim.coerceIn(0.0f, 1.0f))),
                                            0.3f to PackedColor(PackedColor.withAlpha(ColorPalette.middle, (aDim * 0.8f).coerceIn(0.0f, 1.0f))),
                                            1.0f to PackedColor(ColorPalette.outer),
                                        )
                                        val center = (definitionState.x.toRawBits().toLong() shl 32) or
                                            (definitionState.y.toRawBits().toLong() and 0xffffffffL)
                                        val shortHalfDimension = BrushFactory.radial(strokePixels, center, h)
                                        PaintScope.fillCircle(drawScope, shortHalfDimension, h, center, 56)
                                    }
                                }
                            } else {
                                // Removing at j0 only shifts entries already visited.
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
            3 -> {
                val count = capture1 as InputFieldState
                val currentStreak = capture2 as Holder
                val digitsTaken = capture3 as FieldValue
                val bestStreakUpTo = capture4 as ImeConfig
                // An unfocused field starts no input session but still returns a new body.
                if (count.hasFocus()) {
                    val n = count.editTracker
                    val numElements = count.onValueChange
                    val localAllocationStyle = count.onImeAction
                    val parentOffset = Ref.ObjectRef<Any?>()
                    val d = LazyLambda(n, numElements, parentOffset, 7)
                    val upperLimitAtCurrent = currentStreak.platform
                    upperLimitAtCurrent.startInput(digitsTaken, bestStreakUpTo, d, localAllocationStyle)
                    val session = KeyboardSession(currentStreak, upperLimitAtCurrent)
                    // The same session is recorded both as the holder's current session and on the
                    // field.
                    currentStreak.currentSession.set(session)
                    // The session is stored in the ref only after startInput, so callbacks from d
                    // that run earlier see null.
                    parentOffset.element = session
                    count.session = session
                }
                CodexSetupBody()
            }
            4 -> {
                val rawIndicator = capture1 as Ref.IntRef
                val channel: ReadableByteChannel = capture2 as ByteSource
                val accumulator = capture3 as RequestInfo
                val targetChannel = capture4 as CoroutineContext
                val dataOutbound = argument as ByteBuffer
                val read = try {
                    channel.read(dataOutbound)
                } catch (ce: Throwable) {
                    var cause = ce
                    // A cancelled job reports its own cancellation instead of the read failure.
                    val cancellation = runCatching {
                        // If looking up the job fails, the original read failure is kept.
                        Jobs.jobOf(targetChannel).cancellationException()
                    }.getOrNull() as CancellationException?
                    if (cancellation != null) {
                        cause = cancellation
                    }
                    // Socket timeouts are wrapped with the request info. Any other failure, or the
                    // job's cancellation, is rethrown as is.
                    throw if (cause is SocketTimeoutException) Timeouts.socketTimeout(accumulator, cause as IOException) else cause
                }
                // The byte count read is stored for the caller. ReadableByteChannel reports -1 at
                // end of stream.
                rawIndicator.element = read
                Unit
            }
            5 -> {
                val progress = capture1 as ReadableStateHolder
                val firstProgress = capture2 as TimelineState
                val recallSecondsLeft = capture3 as Ref.FloatRef
                val remoteStart = capture4 as TaskScope
                val onRemoteStop = argument as Long
                val curProgressRaw = progress.value as ValueHolder?
                val didCancelCurrentSession = if (curProgressRaw != null) (curProgressRaw.value as Number).toLong() else onRemoteStop
                val startNanos = firstProgress.startNanos
                val successAlertHider = firstProgress.entries
                // Long.MIN_VALUE marks a timeline that has never started. A change in duration
                // scale also restarts it, and every entry is flagged so it picks up a fresh start
                // offset.
                if (startNanos == Long.MIN_VALUE || recallSecondsLeft.element != Timing.durationScale(remoteStart.context())) {
                    firstProgress.startNanos = onRemoteStop
                    val deltaService = successAlertHider.content
                    val deltaServiceWrapped = successAlertHider.size
                    for (idx in 0 until deltaServiceWrapped) {
                        (deltaService[idx] as AnimationEntry).needsReset = true
                    }
                    recallSecondsLeft.element = Timing.durationScale(remoteStart.context())
                }
                val playerCount = recallSecondsLeft.element
                // A zero scale would divide by zero below, so every entry jumps straight to its
                // target value instead.
                if (playerCount == 0.0f) {
                    val deltaService = successAlertHider.content
                    val deltaServiceWrapped = successAlertHider.size
                    for (idx in 0 until deltaServiceWrapped) {
                        val j0 = deltaService[idx] as AnimationEntry
                        j0.valueState.value = j0.animation.targetValue
                        j0.needsReset = true
                    }
                } else {
                    // Elapsed nanos divided by the duration scale. For example, 100,000,000 ns
                    // elapsed at scale 2 gives a play time of 50,000,000.
                    val n = ((didCancelCurrentSession - firstProgress.startNanos) / playerCount).toLong()
                    val deltaService = successAlertHider.content
                    val deltaServiceWrapped = successAlertHider.size
                    // This stays true only while every entry is finished. The timeline keeps
                    // running while any entry is unfinished.
                    var remainingCount = true
                    for (idx in 0 until deltaServiceWrapped) {
                        val j0 = deltaService[idx] as AnimationEntry
                        if (!j0.finished) {
                            j0.parent.pendingState.value = false
                            if (j0.needsReset) {
                                j0.needsReset = false
                                // A reset entry takes the current play time as its origin, so its
                                // own play time starts at 0.
                                j0.startOffset = n
                            }
                            val playTime = n - j0.startOffset
                            j0.valueState.value = j0.animation.valueAt(playTime)
                            j0.finished = j0.animation.isFinishedAt(playTime)
                        }
                        if (!j0.finished) {
                            remainingCount = false
                        }
                    }
                    firstProgress.runningState.value = !remainingCount
                }
                Unit
            }
            6 -> {
                val onRetire2Send = capture1 as Function0<*>
                val onCriticalSafetyLockout = capture2 as Function0<*>?
                val warningsSeenOnce = capture3 as SheetRegistry
                val dismissSheet = capture4 as RegistryEntry
                val overlay = argument as PassphraseHelper
                onRetire2Send.invoke()
                // A missing condition counts as true. The first callback always runs, and the
                // entry is always removed from the registry.
                if (if (onCriticalSafetyLockout != null) onCriticalSafetyLockout.invoke() as Boolean else true) {
                    overlay.close()
                }
                warningsSeenOnce.remove(dismissSheet)
                Unit
            }
            7 -> {
                val lastValue = capture1 as Ref.FloatRef
                val consumer = capture2 as ScrollConsumer
                val velocity = capture3 as Ref.FloatRef
                val physicsFeeder = argument as FeedbackSender
                val delta = (physicsFeeder.valueState.value as Number).toFloat() - lastValue.element
                val consumed = consumer.consume(delta)
                // The last value is updated before the stop check, so a cancelled run still
                // records the final position.
                lastValue.element = (physicsFeeder.valueState.value as Number).toFloat()
                // Velocity is captured every frame, so it holds the value at the moment of
                // cancellation.
                velocity.element = ((physicsFeeder.converter.fromVector as (Any?) -> Any?).invoke(physicsFeeder.velocityVector) as Number).toFloat()
                // Stop once the consumer leaves more than half a pixel unconsumed.
                if (abs(delta - consumed) > 0.5f) {
                    physicsFeeder.runningState.value = false
                    physicsFeeder.cancel.invoke()
                }
                Unit
            }
            else -> {
                val lastProgress = capture1 as Ref.FloatRef
                val task = capture2 as ScrollHandler
                val config = capture3 as ScrollTarget
                val completionBlock = capture4 as StopCondition
                val physicsFeeder = argument as FeedbackSender
                val current = physicsFeeder.valueState
                val solver = physicsFeeder.cancel
                val iOnDone = physicsFeeder.runningState
                val newX = (current.value as Number).toFloat() - lastProgress.element
                if (!Deltas.isNegligible(newX)) {
                    // If the scroll leaves a non-negligible part of the delta unconsumed, the
                    // animation stops and progress is not advanced.
                    if (!Deltas.isNegligible(newX - task.scrollBy(config, newX))) {
                        iOnDone.value = false
                        solver.invoke()
                        return Unit
                    }
                    // Progress advances only by deltas that were fully consumed.
                    lastProgress.element += newX
                }
                // The stop condition is checked against accumulated progress every frame,
                // including frames with a negligible delta.
                if (completionBlock.invoke(lastProgress.element) as Boolean) {
                    iOnDone.value = false
                    solver.invoke()
                }
                Unit
            }
        }
    }
}
