/*
 * Composable body that matches ComposableContentLambda except for the overlay. After emitting the
 * layout node and running content inside it, it composes overlay with onDismiss before calling
 * p(true), so the overlay follows content within the same node. Its remembered callback comes from
 * contentState with 25 rather than 24.
 */
package app.textmenu

import app.compose.state.j1_2
import app.compose.state.u_2

class ComposableOverlayLambda(
    val modifier: n1.p,
    val contentState: j1_2,
    val content: j1.d_2,
    val overlay: p0.c_2,
    val onDismiss: () -> Unit,
) : ba.d_2 {
    override fun invoke(o1: Any?, o2: Any?): Any? {
        val composer = o1 as u_2
        val changed = (o2 as Number).toInt()
        // N receives bit 0 of changed and whether its low two bits differ from 2; when N returns
        // false, the body is skipped through Q.
        if (composer.N(changed and 1, (changed and 3) != 2)) {
            var remembered = composer.K()
            if (remembered === b1.n_2.a) {
                remembered = f8.a_2(contentState, 25)
                composer.f0(remembered)
            }
            val callback = remembered as ba.b_2
            val observedModifier = androidx.compose.ui.layout.a_2.b(modifier, callback)
            val measurePolicy = c0.m_2.d(n1.c_2.g, true)
            val compositeKeyHash = composer.T.hashCode()
            val localMap = composer.l()
            val materialized = n1.a_2.c(composer, observedModifier)
            val nodeFactory = m2.i_2.b
            composer.Y()
            if (composer.S) {
                composer.k(nodeFactory)
            } else {
                composer.i0()
            }
            b1.b_2.u(composer, m2.i_2.e, measurePolicy)
            b1.b_2.u(composer, m2.i_2.d, localMap)
            val setCompositeKeyHash = m2.i_2.f
            if (composer.S || composer.K() != compositeKeyHash) {
                r0.a_2.n(compositeKeyHash, composer, compositeKeyHash, setCompositeKeyHash)
            }
            b1.b_2.u(composer, m2.i_2.c, materialized)
            content.invoke(composer, 0)
            // The overlay is composed after content, so whatever it emits comes later in this
            // node.
            overlay.b(onDismiss, composer, 6)
            composer.p(true)
        } else {
            composer.Q()
        }
        return Unit
    }
}
