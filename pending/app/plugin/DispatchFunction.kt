package app.plugin

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import java.nio.charset.Charset

/**
 * Single-argument function whose body is chosen by [kind].
 */
class DispatchFunction(
    @JvmField val kind: Int,
) : ba.b_2<Any?, Any?> {
    /**
     * The config is never read; this constructor always selects kind 21.
     */
    constructor(config: h8.f) : this(21)

    override fun invoke(param: Any?): Any? =
        when (kind) {
            0 -> {
                // For example, f = 0x5_0000000A keeps 10, so a baseline of 30 gives e_2(0, 20). A
                // null d() makes the result null.
                val result = param as w0.q0_2
                // The lower 32 bits of the packed value are subtracted from the reported position.
                result.d()?.let { baseline -> c3.e_2(0, baseline.toInt() - (result.f and 0xffffffffL).toInt()) }
            }
            1 -> {
                val result = param as w0.q0_2
                // Here the difference is reversed and goes first: low bits 10 and baseline 30 give
                // e_2(-20, 0).
                result.c()?.let { baseline -> c3.e_2((result.f and 0xffffffffL).toInt() - baseline.toInt(), 0) }
            }
            2 -> {
                val result = param as w0.q0_2
                result.b()?.let { baseline -> c3.e_2(0, baseline.toInt() - (result.f and 0xffffffffL).toInt()) }
            }
            3 -> {
                // Expects a Float offset followed by a Boolean; a list with fewer than two
                // elements throws.
                val (offset, isVertical) = param as List<*>
                AxisPosition(
                    if (isVertical as Boolean) z.q0_2.Vertical else z.q0_2.Horizontal,
                    offset as Float,
                )
            }
            4 -> {
                val span = param as x2.e_2<*>
                // The span is doubled only when its link style sets at least one of a to d. The
                // added span covers the same b and c with that style, or with a fresh x2.e0_2()
                // when the style is null.
                if (span.a is x2.n_2 &&
                    ((span.a as x2.n_2).a()?.let { style ->
                        style.a != null ||
                            style.b != null ||
                            style.c != null ||
                            style.d != null
                    } == true)
                ) {
                    val linkStyle = (
                        (span.a as x2.n_2).a()?.a
                            ?: x2.e0_2()
                    )
                    listOf(span, x2.e_2(span.b, span.c, linkStyle))
                } else {
                    listOf(span)
                }
            }
            5 -> {
                val builder = param as u2.k_2
                val style = u2.u_2.z
                val value = Unit
                builder.k(style, value)
                value
            }
            6 -> {
                val context = param as Context
                val packageManager = context.packageManager
                val intent =
                    Intent()
                        .setAction("android.intent.action.PROCESS_TEXT")
                        .setType("text/plain")
                packageManager
                    .queryIntentActivities(intent, 0)
                    .filter {
                        // The own-package test must come first so this app's own activities are
                        // kept even when not exported. Other non-exported ones are dropped, and
                        // permission-protected ones stay only if that permission is granted.
                        when {
                            context.packageName == it.activityInfo.packageName -> true
                            it.activityInfo.exported == false -> false
                            it.activityInfo.permission != null ->
                                context.checkSelfPermission(it.activityInfo.permission) ==
                                    PackageManager.PERMISSION_GRANTED
                            else -> true
                        }
                    }
            }
            7 -> {
                val map = param as Map<Any?, Any?>
                k1.d_2(map)
            }
            8 -> param
            9 -> (param as Char) == '-'
            10 -> (param as Char) == '-'
            11 -> {
                val char = param as Char
                char == 'T' || char == 't'
            }
            12 -> (param as Char) == ':'
            13 -> (param as Char) == ':'
            14 -> (param as Char) in '0'..'9'
            // Listeners run while the lock on l1.l_2.c is held. An element that is not a ba.b_2
            // throws ClassCastException.
            15 -> synchronized(l1.l_2.c) { (l1.l_2.i as List<*>).forEach { (it as ba.b_2<Any?, Any?>).invoke(param) } }
            16 -> {
                param as l1.k_2
                Unit
            }
            17 -> {
                val request = param as gb.r_2
                request.i = false
                request.j = false
                request.f = true
            }
            18 -> {
                param as gb.s_2
                Unit
            }
            19 -> (param as r9.f) as? ma.w_2
            20 -> {
                with(param as o8.b_2) {
                    a(n8.a_2.i, n8.c_2(3, null))
                    a(n8.a_2.h, b1.k2_2(2, null, 3))
                }
                Unit
            }
            21 -> {
                (param as n8.m_2).apply {
                    c = false
                    a.add(i4.x_2(2, null))
                }
                Unit
            }
            22 -> {
                with(param as o8.b_2) {
                    a.m.f(t8.a_2.g, h8.a_2(3, null))
                }
                Unit
            }
            23 -> {
                with(param as o8.b_2) {
                    b as n8.s0_2
                    n8.l_2.a().warn(
                        "The SaveBodyPlugin plugin is deprecated and can be safely removed. Request bodies are now saved " +
                            "in memory by default for all non-streaming responses.",
                    )
                }
                Unit
            }
            24 -> {
                with(param as o8.b_2) {
                    val config = b as n8.m_2
                    val expectedCharsetsResponse = o9.l_2.S0(config.a)
                    val expectedCharsetsRequest = o9.l_2.S0(config.b)
                    a(o8.g_2.i, ValidationHook(config.c, null))
                    a(o8.g_2.h, n8.p(expectedCharsetsResponse, null, 0))
                    a(n8.a_2.l, n8.q_2(expectedCharsetsRequest, null, 0))
                    a(n8.a_2.j, n8.q_2(expectedCharsetsRequest, null, 1))
                }
                Unit
            }
            25 -> {
                with(param as o8.b_2) {
                    val config = b as n8.x_2
                    val charsetQuality = o9.l_2.T0(config.b.toList(), n8.b0_2(1))
                    val defaultCharset = config.c
                    // Charsets that also carry a quality are left out here, so each one is written
                    // only once.
                    val withoutQuality = o9.l_2.T0(config.a.filter { !config.b.containsKey(it) }, n8.b0_2(0))
                    val acceptCharset =
                        buildString {
                            withoutQuality.forEach {
                                // A comma is added only after the buffer holds text, so the header
                                // never starts with one.
                                if (isNotEmpty()) {
                                    append(",")
                                }
                                append(rb.g_2.Z(it))
                            }
                            charsetQuality.forEach {
                                // The quality entries share the same buffer, so they follow the
                                // plain entries after a single separator.
                                if (isNotEmpty()) {
                                    append(",")
                                }
                                val quality = it.second.toFloat()
                                // A quality outside 0.0..1.0 throws IllegalStateException, which
                                // aborts building the whole header.
                                check(quality in 0.0..1.0)
                                val roundQuality = da.a_2.H(100 * quality) / 100.0
                                append(rb.g_2.Z(it.first) + ";q=" + roundQuality)
                            }
                            // When both lists are empty, the header carries only the default
                            // charset.
                            if (isEmpty()) {
                                append(rb.g_2.Z(defaultCharset))
                            }
                        }

                    // The fallback order is this list first, then the charset of the first quality
                    // pair, then ja.a_2.a. Each step is taken only when the previous one yields
                    // null.
                    fun List<Charset>.selectCharset(): Charset? {
                        return o9.l_2.H0(this)
                            ?: o9.l_2.H0(charsetQuality)?.first
                            ?: ja.a_2.a
                    }
                    a(n8.a_2.k, n8.z_2(acceptCharset, withoutQuality.selectCharset(), null))
                    a(o8.g_2.k, n8.a0_2(defaultCharset, null))
                }
                Unit
            }
            26 -> {
                with(param as o8.b_2) {
                    b as n8.d0_2
                    a(o8.g_2.h, h8.a_2(this, null, 3))
                }
                Unit
            }
            27 -> {
                with(param as o8.b_2) {
                    a(n8.a_2.m, n8.p(this, null, 1))
                }
                Unit
            }
            28 -> {
                with(param as o8.b_2) {
                    val config = b as n8.o0_2
                    a(o8.g_2.h, k8.b_2(config.a, config.b, config.c, null))
                }
                Unit
            }
            else ->
                with(param as n8.o0_2) {
                    // The same value is passed to b and to n8.o0_2.a, and stored in c, so changing
                    // it in only one of these places makes them disagree.
                    val timeout = 600000L
                    b(timeout)
                    n8.o0_2.a(timeout)
                    c = timeout
                }
        }
}
