/*
 * Builds a Selection from a SegmentLayout and remaps numbers, with the kind fixed at construction
 * choosing how both methods behave. Kinds 5 to 8 build a fresh selection or snap to a boundary,
 * while other kinds rework the segment's previous selection.
 */
package app.graphics

import android.view.textclassifier.TextClassifier
import androidx.datastore.preferences.protobuf.j_2
import layout.SegmentLayout
import selection.Anchor
import selection.Boundaries
import selection.CrossStatus
import selection.Selection
import tokens.ModelTokens

    class SegmentResolver(val kind: Int) : ValueWarp {

        /**
         * Only kind 0 remaps through TransferTable; every other kind returns the value unchanged.
         */
        override fun warp(value: Double): Double {
            return when (kind) {
                0 -> TransferTable.evaluate(TransferTable.parameters, value)
                else -> value
            }
        }

        fun buildSegment(segment: SegmentLayout): Selection {
            when (kind) {
                5 -> {
                    val params = segment.data as j_2
                    return Selection(
                        params.a(params.b),
                        params.a(params.c),
                        segment.crossStatus() == CrossStatus.CROSSED
                    )
                }
                6 -> {
                    val params = segment.data as j_2
                    // Builds the same selection as kind 5, then passes it through
                    // ModelTokens.adjust.
                    return ModelTokens.adjust(
                        Selection(
                            params.a(params.b),
                            params.a(params.c),
                            segment.crossStatus() == CrossStatus.CROSSED
                        ),
                        segment
                    )
                }
                7 -> return ModelTokens.snapToBoundary(segment, Boundaries.primary)
                8 -> return ModelTokens.snapToBoundary(segment, Boundaries.secondary)
            }

            // Reached only by kinds outside 5 to 8; with no earlier selection the result matches
            // kind 7.
            var resolved = segment.previous as Selection?
            if (resolved == null) {
                return ModelTokens.snapToBoundary(segment, Boundaries.primary)
            }

            // Only the anchor on the moving side is updated; the selection is rebuilt if it moved.
            var left = resolved.end
            var right = resolved.start
            val params = segment.data as j_2

            var mapX: Anchor
            var mapY: Anchor

            // After this branch, left is the old anchor and mapX the new one on the moving side,
            // while the other side keeps its old anchor.
            if (segment.isStart) {
                mapX = ModelTokens.updateAnchor(segment, params, resolved.start)
                mapY = left
                left = resolved.start
                right = mapX
            } else {
                mapY = ModelTokens.updateAnchor(segment, params, resolved.end)
                mapX = mapY
            }

            if (mapX != left) {
                // Example: a COLLAPSED segment whose start offset is 7 and end offset 3 gives an
                // inverted selection; with offsets 3 and 7 it does not.
                val inverted = segment.crossStatus() == CrossStatus.CROSSED ||
                    segment.crossStatus() == CrossStatus.COLLAPSED && right.offset > mapY.offset
                resolved = Selection(right, mapY, inverted)
                return ModelTokens.adjust(resolved, segment)
            }

            return resolved
        }

        companion object {
            @JvmStatic
            fun toTextClassifier(o: Any?): TextClassifier {
                // Unchecked cast: any other value, null included, makes the call throw.
                return o as TextClassifier
            }
        }
    }
