package app.ui

import androidx.collection.MutableObjectList
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.VectorConverter
import androidx.compose.foundation.interaction.DragInteraction
import androidx.compose.foundation.interaction.FocusInteraction
import androidx.compose.foundation.interaction.HoverInteraction
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.isSpecified
import app.editor.BookEditor
import app.text.TextStats
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.flow.internal.AbortFlowException
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/** Flow collector whose behaviour is chosen by [caseIndex]; [first] and [second] are its captured values. */
    class CollectorLambda(
        val caseIndex: Int,
        val first: Any?,
        val second: Any?,
    ) : FlowCollector<Any?> {

        /** Emits [SharingCommand.START] once, as soon as there is at least one subscriber. */
        @Suppress("UNCHECKED_CAST")
        suspend fun emitStartIfSubscribed(count: Int) {
            // START goes out only on the first count above zero; the shared BooleanRef keeps later
            // counts, and counts dropping back to zero, from sending it again.
            if (count > 0) {
                val started = first as Ref.BooleanRef
                if (!started.element) {
                    // The flag is set before the suspending emit, so a count arriving while that
                    // emit is suspended sends no second START.
                    started.element = true
                    (second as FlowCollector<SharingCommand>).emit(SharingCommand.START)
                }
            }
        }

        @Suppress("UNCHECKED_CAST")
        override suspend fun emit(value: Any?) {
            when (caseIndex) {
                0 -> {
                    val text = value as String
                    val editor = first as BookEditor
                    // end of the current selection
                    val cursor = (second as r0.g_2).c().j.toInt()
                    editor.recordChange(editor.currentBook(), cursor, text)
                    editor.uiState.update { it.copy(text = text) }
                    // Stats are recounted from the full text on every emission.
                    editor.statsState.value = TextStats.countOf(text)
                    editor.onTextChanged(text)
                }
                1 -> {
                    val interaction = value as Interaction
                    val target = second as i0.l1_2
                    val interactions = first as MutableObjectList<Interaction>
                    // End events remove their matching start event, so the list holds only
                    // interactions still in progress.
                    when (interaction) {
                        is HoverInteraction.Enter, is FocusInteraction.Focus, is PressInteraction.Press ->
                            interactions.add(interaction)
                        is HoverInteraction.Exit -> interactions.remove(interaction.enter)
                        is FocusInteraction.Unfocus -> interactions.remove(interaction.focus)
                        is PressInteraction.Release -> interactions.remove(interaction.press)
                        is PressInteraction.Cancel -> interactions.remove(interaction.press)
                    }
                    // bit set of active interactions: focus = 1, hover = 2, press = 4
                    var flags = 0
                    // Flags are rebuilt from the whole list on every event, so no bit outlives its
                    // interaction. Example: hover and press active gives 2 or 4 = 6.
                    interactions.forEach {
                        if (it is HoverInteraction.Enter) {
                            flags = flags or 2
                        } else if (it is FocusInteraction.Focus) {
                            flags = flags or 1
                        } else if (it is PressInteraction.Press) {
                            flags = flags or 4
                        }
                    }
                    target.b.e(flags)
                }
                2 -> {
                    // skips the first value, forwards the rest
                    val skipped = first as Ref.IntRef
                    // The counter stops at 1, so it never grows with the number of values.
                    if (skipped.element >= 1) {
                        (second as FlowCollector<Any?>).emit(value)
                    } else {
                        skipped.element = skipped.element + 1
                    }
                }
                3 -> {
                    val predicate = first as suspend (Any?) -> Boolean
                    if (predicate(value)) {
                        (second as FlowCollector<Any?>).emit(value)
                    } else {
                        // The first value that fails the predicate ends collection and is itself
                        // not forwarded; passing this lets the abort be matched to this collector.
                        throw AbortFlowException(this)
                    }
                }
                4 -> emitStartIfSubscribed((value as Number).toInt())
                5 -> {
                    val target = value as Offset
                    val node = first as t0.h_2
                    val animatable = node.B
                    // animate only a vertical move between two specified positions, snap otherwise
                    if (animatable.value.isSpecified && target.isSpecified && animatable.value.y != target.y) {
                        (second as CoroutineScope).launch { node.B.animateTo(target) }
                    } else {
                        // animateTo is launched so the collector keeps receiving targets, while
                        // snapTo runs inline.
                        animatable.snapTo(target)
                    }
                }
                6 -> {
                    val target = value as Offset
                    val animatable = first as Animatable<Offset, AnimationVector2D>
                    if (animatable.value.isSpecified && target.isSpecified && animatable.value.y != target.y) {
                        (second as CoroutineScope).launch { animatable.animateTo(target) }
                    } else {
                        animatable.snapTo(target)
                    }
                }
                else -> {
                    val interaction = value as Interaction
                    val node = first as x0.a_2
                    // While C is false, press interactions are queued in D instead of being passed
                    // to O0.
                    if (interaction is PressInteraction) {
                        if (node.C) {
                            node.O0(interaction)
                        } else {
                            node.D.add(interaction)
                        }
                    } else {
                        val scope = second as CoroutineScope
                        var layer = node.z
                        var targetAlpha = 0f
                        // The layer is created on the first non-press interaction, with alpha
                        // starting at 0 and a visibility threshold of 0.01.
                        if (layer == null) {
                            layer = a4.i_2()
                            layer.a = node.v
                            layer.b = node.y
                            layer.c = Animatable(0f, Float.VectorConverter, 0.01f)
                            layer.d = ArrayList<Interaction>()
                            m2.f.l(node)
                            node.z = layer
                        }
                        val interactions = layer.d as ArrayList<Interaction>
                        // Any other interaction type returns here, leaving the list and the
                        // animation untouched.
                        when (interaction) {
                            is HoverInteraction.Enter -> interactions.add(interaction)
                            is HoverInteraction.Exit -> interactions.remove(interaction.enter)
                            is FocusInteraction.Focus -> interactions.add(interaction)
                            is FocusInteraction.Unfocus -> interactions.remove(interaction.focus)
                            is DragInteraction.Start -> interactions.add(interaction)
                            is DragInteraction.Stop -> interactions.remove(interaction.start)
                            is DragInteraction.Cancel -> interactions.remove(interaction.start)
                            else -> return
                        }
                        // The most recently added interaction that is still active decides the
                        // target. Example: hover, then focus, aims at alpha.b; after unfocus,
                        // hover is newest again and the alpha goes back to alpha.c.
                        val newest = interactions.lastOrNull()
                        // Animation starts only when the newest interaction changes, so repeated
                        // events with the same newest one do not restart it.
                        if ((layer.e as Interaction?) != newest) {
                            val alphaAnimatable = layer.c as Animatable<Float, AnimationVector1D>
                            if (newest != null) {
                                val alpha = (layer.b as () -> x0.d_2).invoke()
                                val isHover = newest is HoverInteraction.Enter
                                if (isHover) {
                                    targetAlpha = alpha.c
                                } else if (newest is FocusInteraction.Focus) {
                                    targetAlpha = alpha.b
                                } else if (newest is DragInteraction.Start) {
                                    targetAlpha = alpha.a
                                }
                                // Hover uses the x0.h_2.a spec; focus and drag use a 45 ms tween.
                                var spec: TweenSpec<Float> = x0.h_2.a
                                if (!isHover) {
                                    if (newest is FocusInteraction.Focus) {
                                        spec = TweenSpec(45, easing = t.u_2.a)
                                    } else if (newest is DragInteraction.Start) {
                                        spec = TweenSpec(45, easing = t.u_2.a)
                                    }
                                }
                                // Copied to a val so the launched coroutine keeps this value
                                // rather than a reference to the mutable var.
                                val alphaTarget = targetAlpha
                                scope.launch { alphaAnimatable.animateTo(alphaTarget, spec) }
                            } else {
                                val previous = layer.e as Interaction?
                                var spec: TweenSpec<Float> = x0.h_2.a
                                // This condition holds only when previous is a
                                // DragInteraction.Start, so only fading out after a drag uses the
                                // 150 ms tween.
                                if (previous !is HoverInteraction.Enter && previous !is FocusInteraction.Focus &&
                                    previous is DragInteraction.Start
                                ) {
                                    spec = TweenSpec(150, easing = t.u_2.a)
                                }
                                scope.launch { alphaAnimatable.animateTo(0f, spec) }
                            }
                            // Remembered so the next event is compared against the interaction now
                            // shown.
                            layer.e = newest
                        }
                    }
                }
            }
        }
    }
