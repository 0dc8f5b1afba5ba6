/*
 * Acts as one Function1Action whose invoke runs one of twenty-three bodies, chosen by caseIndex (0
 * to 21, and else for every other value). Each body casts captured0, captured1 and the argument to
 * the types it expects, so a caseIndex paired with captures of other types fails with a
 * ClassCastException at the first cast. The class keeps no mutable state of its own; all writes go
 * to the captured holders. The bodies cover dispose callbacks that return a DisposeHandle, layout
 * placement, particle and shape drawing, interaction-dependent link styling, range clipping, and
 * parsing of one streamed JSON line.
 */
package app.compose.state

import android.graphics.Matrix
import android.view.View
import androidx.core.view.ViewCompat
import app.actions.Function1Action
import app.android.DelayedHandler
import app.base.HandlerRunnable
import app.actions.LambdaDispatch
import app.cache.ResourceHolder
import app.cache.ScrollTarget
import app.collection.ValueListener
import app.compose.draw.DrawScope
import app.compose.foundation.LazyListScope
import app.compose.foundation.SpanRemapper
import app.compose.geometry.SizeCalc
import app.compose.gestures.Constraints
import app.compose.gestures.FloatHolder
import app.compose.gestures.LayoutInfo
import app.compose.gestures.Orientation
import app.compose.gestures.SizeHolder
import app.compose.gestures.Token
import app.compose.graphics.Color
import app.compose.graphics.PathLayer
import app.compose.graphics.Pen
import app.compose.graphics.PenHolder
import app.compose.graphics.TextStyleTarget
import app.compose.internal.ComposableLambda
import app.compose.layout.AttachHolder
import app.compose.layout.DisposeHandle
import app.compose.layout.ScrollHolder
import app.compose.lazy.ComposeHolder
import app.compose.lazy.TokenHolder
import app.compose.node.DrawScopeLayer
import app.compose.overlay.CloseableScope
import app.compose.saveable.MapHolder
import app.compose.saveable.MapWrapper
import app.compose.unit.TimeValue
import app.convert.AnnotatedBuilder
import app.convert.LinkHolder
import app.convert.SpanEntry
import app.convert.SpanStyle
import app.convert.TextSpan
import app.convert.TextValue
import app.drive.SessionCancelHandler
import app.input.ConflictIds
import app.listeners.ListenerHolder
import app.listeners.ListenerItem
import json.AppJsonFormat
import app.plugin.AnnotatedHolder
import app.plugin.DrawInfo
import app.plugin.GroupUtil
import app.plugin.PathShape
import app.plugin.SelectionHolder
import app.plugin.TextLayoutHolder
import app.sync.ConflictContext
import app.transition.ItemHandle
import app.transition.StateHolderPair
import app.ui.ConflictRowLambda
import app.ui.ParticleBurst
import app.theme.AppPalette
import app.ui.Particle
import app.util.JsonUtil
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import kotlin.random.Random
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

// One-argument lambda bodies merged into a single class: caseIndex selects the
// body, captured0 and captured1 hold the values that body captured.
class DispatchLambda(@JvmField val caseIndex: Int, @JvmField val captured0: Any?, @JvmField val captured1: Any?) : Function1Action {

    /**
     * Ignores source and only reorders the arguments into the primary constructor's order, with
     * caseIndex moved from last to first.
     */
    constructor(source: Any?, captured0: Any?, captured1: Any?, caseIndex: Int) : this(caseIndex, captured0, captured1)

    /**
     * Most cases return Unit. Cases 3, 4 and 14 return a DisposeHandle, case 5 returns a
     * ComposeHolder, and case 19 returns a Boolean, so callers must not assume Unit.
     */
    override fun invoke(value: Any?): Any {
        when (caseIndex) {
            // Applies the value to the setup state before the optional listener sees it. A null
            // listener is skipped.
            0 -> {
                (captured0 as CodexSetupState2).applyValue((value))
                (captured1 as ValueListener?)?.onValue((value))
                return Unit
            }
            1 -> {
                // Here value is the failure from closing. holder.error is always overwritten with
                // exceptionOnClose, even when that is null, and closeFailure is kept only as a
                // suppressed exception of a non-null exceptionOnClose.
                val holder = captured0 as ShutdownHolder
                val exceptionOnClose = captured1 as Throwable?
                val closeFailure = value as Throwable?
                synchronized(holder.lock) {
                    // A cancellation of the runner is not worth recording next to the close cause.
                    holder.error = exceptionOnClose?.apply {
                        if (closeFailure != null) {
                            val caught = if (closeFailure is CancellationException) null else closeFailure
                            caught?.let { addSuppressed(it) }
                        }
                    }
                    // The state is set inside the same lock as error, so a reader that takes the
                    // lock sees both together.
                    holder.state.value = AxisPosition.ShutDown
                }
                return Unit
            }
            // flagY chooses between placeRight and placeLeft, and both receive offsets converted
            // to pixels by the scope's own toPx.
            2 -> {
                val holder = captured0 as ScrollHolder
                val drawScope = captured1 as ScrollTarget
                val scope = value as ResourceHolder
                if (holder.flagY) {
                    scope.placeRight(drawScope, scope.toPx(holder.offsetX), scope.toPx(holder.offsetY))
                } else {
                    scope.placeLeft(drawScope, scope.toPx(holder.offsetX), scope.toPx(holder.offsetY))
                }
                return Unit
            }
            // store.count counts the calls that share one listener. It grows on every call, so
            // only the call that finds it at zero installs the listeners.
            3 -> {
                val store = captured0 as AttachHolder
                val itValue = captured1 as View
                val retainedListener = store.listener
                // Only the first accessor installs the insets listeners on the view.
                if (store.count == 0) {
                    ViewCompat.setOnApplyWindowInsetsListener(itValue, retainedListener)
                    // Insets are requested at once only for a view that is already attached; a
                    // detached view skips this call.
                    if (itValue.isAttachedToWindow) {
                        itValue.requestApplyInsets()
                    }
                    itValue.addOnAttachStateChangeListener(retainedListener)
                    ViewCompat.setWindowInsetsAnimationCallback(itValue, retainedListener)
                }
                store.count = (store.count + 1)
                // The handle carries the store and the view that this call counted.
                return DisposeHandle(0, store, itValue)
            }
            4 -> {
                val setTutorialState = captured0 as ComposeHolder
                val idKey = captured1
                // Runs onRemove for the key immediately, then returns a handle built from the same
                // holder and key.
                setTutorialState.target.onRemove(idKey)
                return DisposeHandle(1, setTutorialState, idKey)
            }
            5 -> {
                val pairElem0 = captured0 as MapHolder
                val pairElem1 = captured1 as MapWrapper
                val restored = value as Map<*, *>
                // Builds a fresh ComposeHolder around the restored map. The value must be a Map,
                // or the cast fails.
                return ComposeHolder(pairElem0, restored, pairElem1)
            }
            6 -> {
                // Forwards the current text of the state to the action.
                val action = captured0 as Function1Action
                val text = captured1 as ReadableStateHolder
                // The state's value must be a String; any other value, null included, fails the
                // cast.
                action.invoke(text.value as String)
                return Unit
            }
            // Emits one lazy item per conflict. The count is read once here, while the key,
            // content-type and row lambdas all read the same conflicts list.
            7 -> {
                val holder = captured0 as ConflictContext
                val conflictId = captured1 as ConflictIds
                val often = value as LazyListScope
                val conflicts = holder.conflicts
                val isTriangle = LambdaDispatch(16)
                val data = conflicts.size
                val shouldDraw = ConflictItemLambda(5, isTriangle, conflicts)
                val need = SessionCancelHandler(2, conflicts)
                val rowLambda = ConflictRowLambda(conflicts, conflictId, 0)
                often.items(data, shouldDraw, need, ComposableLambda(802480018, rowLambda, true))
                return Unit
            }
            8 -> {
                val setState = captured0 as ParticleBurst
                val alpha = captured1 as ReadableStateHolder
                val flash = value as DrawScope
                // Read for its side effect: the frame state invalidates this draw.
                (alpha.value as Number).toLong()
                val mul = setState.items
                // The burst is spawned once, on the first frame.
                if (!setState.enabled) {
                    // size packs the width's float bits in the high 32 bits and the height's in
                    // the low 32 bits, unpacked below into f3 and f4.
                    val c18 = flash.size
                    val t = flash.density
                    // enabled is set before the loop, so the 140 particles are appended on only
                    // one frame.
                    setState.enabled = true
                    val f3 = Float.fromBits((c18 shr 32).toInt())
                    val f4 = Float.fromBits((c18 and 0xFFFFFFFFL).toInt())
                    for (edgeInset in 0 until 140) {
                        // Angle within 0.8 * PI around straight down.
                        val lower = ((Random.nextDouble() - 0.5) * Math.PI * 0.8 + Math.PI / 2.0).toFloat()
                        // Speed ranges from 6 to 15 times the density. The horizontal part is
                        // further scaled by 0.6 to 1.6 and the radius ranges from 2.5 to 5.5 times
                        // the density.
                        val speed = (Random.nextFloat() * 9f + 6f) * t
                        // The origin is horizontally centred and 6% down; on a 1080 by 2000 canvas
                        // that is (540, 120).
                        val originX = f3 / 2f
                        val originY = f4 * 0.06f
                        val angle = lower.toDouble()
                        val cosA = cos(angle).toFloat() * speed
                        val vx = (Random.nextFloat() + 0.6f) * cosA
                        val vy = sin(angle).toFloat() * speed
                        val sizePx = (Random.nextFloat() * 3f + 2.5f) * t
                        val raw = (AppPalette.particleColors.random() as Color).value
                        mul.add(Particle(originX, originY, vx, vy, sizePx, raw))
                    }
                }
                // Particles fade out over 240 frames.
                val timeBase = (1f - setState.alpha / 240f).coerceIn(0f, 1f)
                if (timeBase <= 0f) return Unit
                // Only the canvas height, taken from the low 32 bits, is needed for the cull test
                // below.
                val budget = Float.fromBits((flash.size and 0xFFFFFFFFL).toInt())
                val floor = mul.iterator()
                while (floor.hasNext()) {
                    val predicate = floor.next() as Particle
                    // Skip particles that have fallen below the canvas.
                    if (predicate.y > budget + 40f) continue
                    // Packs the particle position with x in the high 32 bits and y in the low 32
                    // bits, the same layout as size.
                    val inAnimation = (predicate.x.toRawBits().toLong() shl 32) or (predicate.y.toRawBits().toLong() and 0xFFFFFFFFL)
                    DrawScope.drawParticle(flash, predicate.color, predicate.radius, inAnimation, timeBase, 48)
                    // Glow halo with squared alpha so it fades faster than the core.
                    DrawScope.drawParticle(flash, Color.DefaultGlow, predicate.radius * 0.42f, (predicate.x.toRawBits().toLong() shl 32) or (predicate.y.toRawBits().toLong() and 0xFFFFFFFFL), timeBase * timeBase, 48)
                }
                return Unit
            }
            9 -> {
                val list = captured0 as List<*>?
                val drawInfo = captured1 as DrawInfo
                val scope = value as ResourceHolder
                // A null result from resolvePlacements places nothing at all.
                val triangle = GroupUtil.resolvePlacements(list, drawInfo.placementSource)
                if (triangle == null) return Unit
                val sydContext = triangle.size
                for (storage in 0 until sydContext) {
                    val id = triangle[storage] as Pair<*, *>
                    val byId = id.first as ScrollTarget
                    val offsetProvider = id.second as Function0<*>?
                    scope.placeAtOffset(byId, if (offsetProvider != null) (offsetProvider.invoke() as TimeValue).value else 0L)
                }
                return Unit
            }
            // Styles the link span from the interaction state and rewrites every span of the
            // holder's text through the remapper.
            10 -> {
                val part = captured0 as TextSpan
                val pathSpans = (captured1 as TextLayoutHolder).interactionState
                val h = value as AnnotatedHolder
                val pathChunks = part.item as LinkHolder
                val pathStyle = pathChunks.styles()?.style
                // Bits of the interaction state: 1 focused, 2 hovered, 4 pressed.
                var row: SpanStyle? = if ((pathSpans.readValue() and 1) != 0) pathChunks.styles()?.focusedStyle else null
                if (pathStyle != null) row = pathStyle.merge(row)
                var col: SpanStyle? = if ((pathSpans.readValue() and 2) != 0) pathChunks.styles()?.hoveredStyle else null
                if (row != null) col = row.merge(col)
                val mul: SpanStyle? = if ((pathSpans.readValue() and 4) != 0) pathChunks.styles()?.pressedStyle else null
                val k0 = if (col != null) col.merge(mul) else mul
                // The ObjectRef starts empty and is shared with the remapper across all entries of
                // this call.
                val trees = Ref.ObjectRef<Any?>()
                val rows = h.text
                val remapper = SpanRemapper(trees, part, k0, 6)
                val builder = AnnotatedBuilder(rows)
                val entries = builder.entries
                val size = entries.size
                // Each entry is converted to a span with Int.MIN_VALUE, mapped, and then written
                // back in place, so the built text keeps the original entry order.
                for (index in 0 until size) {
                    val mapped = remapper.invoke((entries[index] as SpanEntry).toSpan(Int.MIN_VALUE)) as TextSpan
                    entries[index] = SpanEntry(mapped.item, mapped.start, mapped.end, mapped.tag)
                }
                h.result = builder.build()
                return Unit
            }
            11 -> {
                // Clips the layer to the path of the range when the layout belongs to the same text.
                val selectionHolder = captured0 as SelectionHolder
                val offset = captured1 as TextSpan
                val shape = value as TextStyleTarget
                val text = selectionHolder.text
                val layoutState = selectionHolder.layoutState
                val current = layoutState.value as TextValue?
                var path: PathLayer? = null
                // If no layout exists, the text is compared with null. A layout made for other
                // text leaves path null, so no clip is applied.
                if (text == (if (current != null) current.input.text else null)) {
                    val result = layoutState.value as TextValue?
                    if (result != null) {
                        val paragraphs = result.paragraphs
                        val visible = SelectionHolder.clipRange(offset, result)
                        if (visible != null) {
                            val end = visible.end
                            val start = visible.start
                            val rangePath = result.pathForRange(start, end)
                            path = rangePath
                            val startBox = result.boundingBox(start)
                            val lastIndex = end - 1
                            val endBox = result.boundingBox(lastIndex)
                            // left is the smaller of the two box lefts only when the range sits on
                            // one line; a range that spans lines keeps 0. For example, lefts 30
                            // and 10 on one line give 10.
                            val left = if (paragraphs.lineForOffset(start) == paragraphs.lineForOffset(lastIndex)) min(endBox.left, startBox.left) else 0f
                            val top = startBox.top
                            // Packed (left, top) with both sign bits flipped: moves the path back to the origin.
                            val translation = ((left.toRawBits().toLong() shl 32) or (top.toRawBits().toLong() and 0xFFFFFFFFL)) xor 0x8000000080000000uL.toLong()
                            val matrix = rangePath.matrix
                            // The matrix is created once and then reset on later calls, so
                            // translations never accumulate across calls.
                            if (matrix == null) {
                                rangePath.matrix = Matrix()
                            } else {
                                matrix.reset()
                            }
                            rangePath.matrix!!.setTranslate(Float.fromBits((translation shr 32).toInt()), Float.fromBits((translation and 0xFFFFFFFFL).toInt()))
                            rangePath.internalPath.transform(rangePath.matrix!!)
                        }
                    }
                }
                // Without a path, the shape is left untouched and clipping is not turned on.
                if (path == null) return Unit
                shape.applyShape(PathShape(path))
                shape.applyClip(true)
                return Unit
            }
            // All fixed-offset pairs are placed before the provider-based pairs. Either list may
            // be null, and a null list is skipped.
            12 -> {
                val atCursor = captured0 as List<*>?
                val scrollValue = captured1 as List<*>?
                val mul = value as ResourceHolder
                if (atCursor != null) {
                    val bld = atCursor.size
                    for (last in 0 until bld) {
                        val epilogueName = atCursor[last] as Pair<*, *>
                        mul.placeAtOffset(epilogueName.first as ScrollTarget, (epilogueName.second as TimeValue).value)
                    }
                }
                if (scrollValue != null) {
                    val memberSet = scrollValue.size
                    for (beg in 0 until memberSet) {
                        val run = scrollValue[beg] as Pair<*, *>
                        val src = run.first as ScrollTarget
                        val offsetProvider = run.second as Function0<*>?
                        mul.placeAtOffset(src, if (offsetProvider != null) (offsetProvider.invoke() as TimeValue).value else 0L)
                    }
                }
                return Unit
            }
            13 -> {
                val dateRangeState = captured0 as DelayedHandler
                val boxName = captured1 as HandlerRunnable
                // Removes any pending posts of this runnable from the handler.
                dateRangeState.handler.removeCallbacks(boxName)
                return Unit
            }
            14 -> {
                // Registers the item and marks the pair active on every call. The returned handle
                // carries the same holder and item.
                val holder = captured0 as StateHolderPair
                val register = captured1 as ItemHandle
                holder.items.register(register)
                holder.active.value = true
                return DisposeHandle(5, holder, register)
            }
            // Cases 15 and 16 draw the same way. Case 15 uses the path captured when the lambda
            // was built, while case 16 reads pen.path on each draw, so it picks up a replaced
            // path.
            15 -> {
                val rules = captured0 as PathLayer
                val line = captured1 as Pen
                val itValue = value as DrawScopeLayer
                itValue.beginLayer()
                DrawScope.drawShape(itValue, rules, line, 0f, null, 60)
                return Unit
            }
            16 -> {
                val pen = captured0 as PenHolder
                val stateOut = captured1 as Pen
                val change = value as DrawScopeLayer
                change.beginLayer()
                DrawScope.drawShape(change, pen.path, stateOut, 0f, null, 60)
                return Unit
            }
            17 -> {
                // This local value shadows the invoke parameter within this case only.
                val value = captured0 as ListenerHolder
                val messageHandle = captured1 as ListenerItem
                value.unregister(messageHandle)
                return Unit
            }
            18 -> {
                // prototype always runs first. The scope is closed when itemDrop is absent or
                // returns true.
                val prototype = captured0 as () -> Unit
                val itemDrop = captured1 as (() -> Boolean)?
                val browserClosed = value as CloseableScope
                prototype.invoke()
                val isValid = itemDrop?.invoke() ?: true
                if (isValid) browserClosed.close()
                return Unit
            }
            19 -> {
                // Handles one line of a streamed JSON reply; returns whether more lines are expected.
                val buffer = captured0 as StringBuilder
                val line = captured1 as Function1Action
                val payload = value as String
                var keepReading = true
                // A blank line, or one that fails to parse, returns true so that reading
                // continues.
                if (!payload.isBlank()) {
                    // A parse failure yields null instead of throwing.
                    val parsed = runCatching { AppJsonFormat.instance.decode(payload).jsonObject }.getOrNull()
                    if (parsed != null) {
                        val message = parsed["message"]
                        if (message != null) {
                            val delta = JsonUtil.optString(message.jsonObject, "content")
                            if (delta != null) {
                                // The delta is appended to the buffer before the action sees it,
                                // so the buffer already holds the full text so far.
                                buffer.append(delta)
                                line.invoke(delta)
                            }
                        }
                        val done = parsed["done"]
                        // Reading stops only when done is present with the content "true". For
                        // example, {"message":{"content":"Hi"},"done":false} appends "Hi" and
                        // returns true.
                        keepReading = (if (done != null) done.jsonPrimitive.content else null) != "true"
                    }
                }
                return keepReading
            }
            20 -> {
                val registry = captured0 as TokenHolder
                val itemTarget = captured1 as Token
                // Unregisters the token from the registry's token collection.
                registry.tokens.unregister(itemTarget)
                return Unit
            }
            21 -> {
                val retain = captured0 as SizeHolder
                val stateInfo = captured1 as LayoutInfo
                val optimisticKey = (value as Constraints).value
                // The orientation chooses the second argument of SizeCalc.measure, 1 for
                // horizontal and 2 otherwise, applied to the packed constraints value.
                retain.update(1, if (stateInfo.orientation == Orientation.Horizontal) SizeCalc.measure(0f, 1, optimisticKey)
                else SizeCalc.measure(0f, 2, optimisticKey))
                return Unit
            }
            else -> {
                // Hands the accumulated amount to the action and resets it.
                val holder = captured0 as FloatHolder
                val action = captured1 as Function1Action
                // pending is zeroed before the action runs, so any amount the action adds to the
                // holder stays there for the next call instead of being lost.
                val remaining = holder.pending
                holder.pending = 0f
                action.invoke(remaining)
                return Unit
            }
        }
    }
}
