/*
 * Runs one of several unrelated small functions, picked by the selector given at construction.
 * invoke casts its one argument to the type that branch expects and returns the branch's result,
 * or Unit where the branch only acts on the argument. Only the selector is stored, so an instance
 * always takes the same branch. A wrong argument type throws ClassCastException, and any selector
 * outside 0 to 28 takes the last branch.
 */
package app.actions

import android.content.res.Configuration
import android.content.res.Resources
import items.CollectionEntry
import items.EntryRef
import core.model.BookSlot
import core.model.ChapterSlot
import model.CollectionSlot

/** Several small lambdas merged into one class; [selector] picks the one that runs. */
class LambdaDispatch(val selector: Int) : Function1<Any?, Any?> {

    /**
     * Ignores both arguments and always builds selector 12, whose branch returns Unit.
     */
    constructor(unused: Int, slot: e0.o_2) : this(12)

    override fun invoke(arg: Any?): Any? {
        return when (selector) {
            // The infix and binds tighter than ==, so the night bits are masked before the
            // comparison; the result is true only when night mode is set to yes.
            0 -> (arg as Resources).configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
            1 -> Unit
            2 -> {
                (arg as db.i_2).apply {
                    a = true
                    d = true
                    f = true
                    g = true
                }
                Unit
            }
            // Gives two lowercase hex digits; a negative byte is read as unsigned, so -1 gives ff
            // and 10 gives 0a.
            3 -> String.format("%02x", arg as Byte)
            4 -> {
                val entry = arg as Map.Entry<*, *>
                d9.g_2((entry.key as d9.c_2).a, entry.value)
            }
            5 -> {
                val entry = arg as Map.Entry<*, *>
                // Works like branch 4, except that the String key goes through rb.g_2.R, the same
                // call branch 7 makes on its own.
                d9.g_2(rb.g_2.R(entry.key as String), entry.value)
            }
            6 -> (arg as d9.c_2).a
            7 -> rb.g_2.R(arg as String)
            8 -> {
                (arg as ab.a_2).apply {
                    a("JsonPrimitive", db.q_2(b1.h0_2(9)))
                    a("JsonNull", db.q_2(b1.h0_2(10)))
                    a("JsonLiteral", db.q_2(b1.h0_2(11)))
                    a("JsonObject", db.q_2(b1.h0_2(12)))
                    a("JsonArray", db.q_2(b1.h0_2(13)))
                }
                Unit
            }
            9 -> {
                val entry = arg as Map.Entry<*, *>
                val key = entry.key as String
                val value = entry.value as db.n_2
                val builder = StringBuilder()
                // The key is written through eb.l0_2.a, then a colon and the value's toString
                // follow with nothing between them.
                eb.l0_2.a(builder, key)
                builder.append(':').append(value).toString()
            }
            10 -> null
            11 -> {
                val list = arg as List<*>
                // A list shorter than two throws IndexOutOfBoundsException; toInt truncates, so
                // 2.7 gives 2.
                e0.t_2((list[0] as Number).toInt(), (list[1] as Number).toInt())
            }
            12 -> Unit
            13 -> {
                (arg as t.e0_2).apply {
                    a = 1000
                    a(1.0f, 0)
                    a(1.0f, 499).b = t.u_2.a
                    a(0.0f, 500)
                }
                Unit
            }
            14 -> (arg as BookSlot).bookId
            15 -> (arg as ChapterSlot).chapterId
            16 -> (arg as CollectionSlot).collectionId
            17 -> {
                u2.w_2.c(arg as u2.k_2, o1.n_2.a)
                Unit
            }
            18 -> {
                (arg as s1.m_2).a()
                Unit
            }
            19 -> {
                u2.w_2.c(arg as u2.k_2, o1.n_2.a)
                Unit
            }
            20 -> (arg as CollectionEntry).collectionId
            21 -> (arg as EntryRef).id
            22 -> arg as Long
            23 -> {
                val client = arg as h8.d_2
                n8.j_2.a
                client.j.f(s8.e_2.j, h8.b_2(3, null, 1))
                val pipeline = client.k
                val phase = t8.a_2.k
                // Both entries go to the same phase, with the n8.i_2 entry added first.
                pipeline.f(phase, n8.i_2(client, null))
                pipeline.f(phase, h8.b_2(3, null, 2))
                Unit
            }
            24 -> Unit
            25 -> {
                i0.w_2.b
                Unit
            }
            26 -> Unit
            27 -> {
                val selection = arg as w0.q0_2
                val text = selection.g.h
                val range = selection.f
                x2.l0_2.c
                // The low 32 bits of the packed range hold the cursor position.
                val end = (range and 0xffffffffL).toInt()
                val previous: Int
                if (end > 0) {
                    val breaker = i0.g1_2.u()
                    if (breaker == null) {
                        previous = if (end > 0) Character.offsetByCodePoints(text, end, -1) else -1
                    } else {
                        // A negative answer from the breaker falls back to one code point before
                        // the cursor, the same as having no breaker; for ASCII text with the
                        // cursor at 5 that gives 4.
                        val found = breaker.b(end - 1, text)
                        previous = if (found < 0) {
                            if (end > 0) Character.offsetByCodePoints(text, end, -1) else -1
                        } else {
                            found
                        }
                    }
                } else {
                    // A cursor at 0 has nothing before it, so the branch returns null.
                    previous = -1
                }
                if (previous != -1) {
                    // The distance back from the cursor fills the first value and the second is 0,
                    // so the example above gives c3.e_2(1, 0).
                    c3.e_2((selection.f and 0xffffffffL).toInt() - previous, 0)
                } else {
                    null
                }
            }
            28 -> {
                val selection = arg as w0.q0_2
                val text = selection.g.h
                val range = selection.f
                x2.l0_2.c
                // This is the forward case: next minus the cursor fills the second value, so
                // cursor 3 and next 5 give c3.e_2(0, 2), while -1 yields null.
                val next = i0.g1_2.q((range and 0xffffffffL).toInt(), text)
                if (next != -1) {
                    c3.e_2(0, next - (selection.f and 0xffffffffL).toInt())
                } else {
                    null
                }
            }
            else -> {
                val selection = arg as w0.q0_2
                val number: Number? = selection.e()
                // A null start yields null; otherwise start 2 with the cursor at 6 gives c3.e_2(4,
                // 0).
                if (number != null) {
                    val start = number.toInt()
                    val range = selection.f
                    x2.l0_2.c
                    c3.e_2((range and 0xffffffffL).toInt() - start, 0)
                } else {
                    null
                }
            }
        }
    }
}
