/*
 * Dispatches each emitted value on caseIndex to one of seven behaviours, casting the untyped
 * captures first and second to whatever that case needs. The cases forward edited text and the
 * selection end to a BookEditor, fold interaction events into a bit mask, drop the first value,
 * forward values while a suspend predicate holds, send START once subscribers appear, or move an
 * Offset Animatable. The captures must match the index or emit fails with a ClassCastException,
 * and an index outside 0 to 6 does nothing.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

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
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.flow.internal.AbortFlowException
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
            if (count > 0) {
                // The flag is set before emitting, so a later positive count never sends START
                // again, even if this emit throws.
                val started = first as Ref.BooleanRef
                if (!started.element) {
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
                    // The selection is read when each text value arrives, not when the collector
                    // is built.
                    val editor = first as BookEditor
                    // end of the current selection
                    val cursor = (second as TextFieldState).selection.end
                    // The bookmark follows the edit; the word count and the save follow the text.
                    editor.onBodyChange(text, cursor)
                }
                1 -> {
                    val interaction = value as Interaction
                    val target = second as MutableIntState
                    val interactions = first as MutableObjectList<Interaction>
                    // An end event removes the exact start object it refers to, so it matches only
                    // if that instance was added earlier; other kinds, such as drag events, leave
                    // the list unchanged.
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
                    // The mask is rebuilt from the whole list on every event, so with hover and
                    // press both active it is 2 or 4 = 6, and duplicates set the same bit again.
                    interactions.forEach {
                        if (it is HoverInteraction.Enter) {
                            flags = flags or 2
                        } else if (it is FocusInteraction.Focus) {
                            flags = flags or 1
                        } else if (it is PressInteraction.Press) {
                            flags = flags or 4
                        }
                    }
                    target.intValue = flags
                }
                2 -> {
                    // skips the first value, forwards the rest
                    val skipped = first as Ref.IntRef
                    // The first value raises the counter from 0 to 1 and is dropped; every later
                    // value finds it at 1 or more and is forwarded without changing it.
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
                        // The failing value is never forwarded; the exception names this collector
                        // as its owner and stops the upstream collection.
                        throw AbortFlowException(this)
                    }
                }
                // Any numeric count is accepted, and toInt drops a fractional part.
                4 -> emitStartIfSubscribed((value as Number).toInt())
                5 -> {
                    val target = value as Offset
                    val animatable = first as Animatable<Offset, AnimationVector2D>
                    // animate only a vertical move between two specified positions, snap otherwise
                    if (animatable.value.isSpecified && target.isSpecified && animatable.value.y != target.y) {
                        (second as CoroutineScope).launch { animatable.animateTo(target) }
                    } else {
                        // For example, a move from (0, 10) to (5, 10) keeps y and snaps, while (0,
                        // 20) animates. snapTo suspends this emit, but animateTo runs in the
                        // captured scope, so emit returns without waiting for the animation.
                        animatable.snapTo(target)
                    }
                }
                // Applies the same animate-or-snap rule as case 5.
                6 -> {
                    val target = value as Offset
                    val animatable = first as Animatable<Offset, AnimationVector2D>
                    if (animatable.value.isSpecified && target.isSpecified && animatable.value.y != target.y) {
                        (second as CoroutineScope).launch { animatable.animateTo(target) }
                    } else {
                        animatable.snapTo(target)
                    }
                }
            }
        }
    }
