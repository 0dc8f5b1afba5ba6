/*
 * Composable body that emits one layout node wrapping content. When the composer does not skip, it
 * remembers a callback derived from contentState and attaches it to modifier through the androidx
 * layout helper. It then opens the node and sets its measure policy, locals, composite key hash
 * and materialized modifier in that order. Finally it runs content inside the node and calls
 * p(true); when skipping, it calls Q instead.
 */
package app.textmenu

import app.compose.state.j1_2
import app.compose.state.u_2

class ComposableContentLambda(
    val modifier: n1.p,
    val contentState: j1_2,
    val content: j1.d_2,
) : ba.d_2 {
    override fun invoke(o: Any?, o1: Any?): Any? {
        val composer = o as u_2
        val changed = (o1 as Number).toInt()
        if (composer.N(changed and 1, (changed and 3) != 2)) {
            var remembered = composer.K()
            // The callback is built only while the slot still holds the b1.n_2.a sentinel, so
            // later passes reuse the stored one.
            if (remembered === b1.n_2.a) {
                remembered = f8.a_2(contentState, 24)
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
            // The hash is written only for a new node or when the stored slot value differs from
            // it.
            if (composer.S || composer.K() != compositeKeyHash) {
                r0.a_2.n(compositeKeyHash, composer, compositeKeyHash, setCompositeKeyHash)
            }
            b1.b_2.u(composer, m2.i_2.c, materialized)
            content.invoke(composer, 0)
            composer.p(true)
        } else {
            composer.Q()
        }
        return Unit
    }
}
