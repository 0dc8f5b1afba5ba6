package app.sync

import core.model.ConflictChoice

/**
 * Function reference of arity one. Built from a map of conflict choices, it returns the choice stored
 * for a key or [ConflictChoice.Local]; built from a text input node, it maps a matrix to screen
 * coordinates when the node's layout coordinates are attached.
 */
class ReferenceAdapter : kotlin.jvm.internal.j_2, (Any?) -> Any? {
    /**
     * kind picks the invoke branch: 0 from the map constructor, 1 from the node constructor, and
     * target holds that argument.
     */
    val kind: Int
    val target: Any

    constructor(choices: Map<String, ConflictChoice>) : super(
        1,
        kotlin.jvm.internal.l_2::class.java,
        "pick",
        "resolveConflicts\$pick(Ljava/util/Map;Ljava/lang/String;)Lcom/example/writer/core/model/ConflictChoice;",
        0
    ) {
        kind = 0
        target = choices
    }

    constructor(node: s0.x_2) : super(
        1,
        kotlin.jvm.internal.l_2::class.java,
        "localToScreen",
        "startInput\$localToScreen(Landroidx/compose/foundation/text/input/internal/LegacyPlatformTextInputServiceAdapter\$LegacyPlatformTextInputNode;[F)V",
        0
    ) {
        kind = 1
        target = node
    }

    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                // For kind 0 the argument must be a String, or the cast throws.
                val key = p1 as String
                // A missing key and a null value both give Local.
                val choice = (target as Map<*, *>)[key] as ConflictChoice?
                return choice ?: ConflictChoice.Local
            }
            else -> {
                val matrix = (p1 as u1.b0_2).a
                var coordinates = (target as s0.x_2).x.value as k2.w_2?
                if (coordinates != null) {
                    // When D() is false, F is not called.
                    if (!coordinates.D()) {
                        coordinates = null
                    }
                    coordinates?.F(matrix)
                }
                // Kind 1 always returns Unit.
                return Unit
            }
        }
    }
}
