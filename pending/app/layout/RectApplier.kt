package app.layout

import app.tree.TreeNode

internal class RectApplier(
    private val owner: LayoutContext,
    private val target: TreeNode,
) : (Int, Int, Int, Int) -> Unit {
    override fun invoke(left: Int, top: Int, right: Int, bottom: Int) {
        // The shared rect is reused instead of allocating a new one per call
        owner.intrinsicRect.set(left, top, right, bottom)
        // The shared rect is overwritten by the next call, so anything still holding it afterwards
        // sees the newer edges.
        owner.engine.applyRect(owner.node, target.id, owner.intrinsicRect)
    }
}
