package app.convert

import android.content.Context
import matching.RequestPredicate

/** Shared function body; [kind] selects which conversion runs. */
class ValueConverter(val kind: Int) : (Any?) -> Any? {

    override operator fun invoke(arg: Any?): Any? {
        return when (kind) {
            0 -> {
                // Branch 0 expects [url, styles]. The url must be non-null or the `!!` below
                // throws, while styles may be absent.
                val fields: List<Any?> = arg as List<Any?>
                val raw0: Any? = fields[0]
                val rawUrl: String? = raw0 as String?
                val urlStr: String = rawUrl!!
                val rawStyles: Any? = fields[1]
                val stylesSaver: s0.w_2 = x2.c0_2.i
                // a stored false stands for a missing value
                val styles: x2.k0_2? = if (rawStyles == false || rawStyles == null) null else
                    (stylesSaver.i as (Any?) -> Any?).invoke(rawStyles) as x2.k0_2?
                x2.l_2(urlStr, styles)
            }

            // Branch 1 reads nine fields. Text align, direction, line height, line break and
            // hyphens are required and throw if null. Indent, platform style, line-height style
            // and motion may be absent.
            1 -> {
                val fields: List<Any?> = arg as List<Any?>
                val raw0: Any? = fields[0]
                val rawTextAlign: i3.k_2? = raw0 as i3.k_2?
                val textAlign: Int = rawTextAlign!!.a
                val raw1: Any? = fields[1]
                val rawDirection: i3.m_2? = raw1 as i3.m_2?
                val textDirection: Int = rawDirection!!.a
                val raw2: Any? = fields[2]
                val textUnitTypes: Array<j3.p> = j3.o_2.b
                val unitSaver: x2.b0_2 = x2.c0_2.q
                // A null raw2 gives a null unit, and the `!!` below then throws, so line height is
                // effectively required.
                val lineHeightUnit: j3.o_2? = if (raw2 == null) null else
                    unitSaver.h.invoke(raw2) as j3.o_2?
                val lineHeight: Long = lineHeightUnit!!.a
                val raw3: Any? = fields[3]
                val indentDefault: i3.q_2 = i3.q_2.c
                val indentSaver: s0.w_2 = x2.c0_2.l
                val textIndent: i3.q_2? = if (raw3 == false || raw3 == null) null else
                    (indentSaver.i as (Any?) -> Any?).invoke(raw3) as i3.q_2?
                val raw4: Any? = fields[4]
                val platformStyle: x2.v_2? = if (raw4 == false || raw4 == null) null else
                    (x2.d0_2.a.i as (Any?) -> Any?).invoke(raw4) as x2.v_2?
                val raw5: Any? = fields[5]
                val lineHeightStyleDefault: i3.i_2 = i3.i_2.c
                val lineHeightStyleSaver: s0.w_2 = x2.c0_2.u
                val lineHeightStyle: i3.i_2? = if (raw5 == false || raw5 == null) null else
                    (lineHeightStyleSaver.i as (Any?) -> Any?).invoke(raw5) as i3.i_2?
                val raw6: Any? = fields[6]
                // Line break uses the false-or-null convention, yet its value is unwrapped with
                // `!!`, so a stored false still throws.
                val lineBreak: i3.e_2? = if (raw6 == false || raw6 == null) null else
                    (x2.d0_2.b.i as (Any?) -> Any?).invoke(raw6) as i3.e_2?
                val lineBreakValue: Int = lineBreak!!.a
                val raw7: Any? = fields[7]
                val hyphens: i3.d_2? = raw7 as i3.d_2?
                val hyphensValue: Int = hyphens!!.a
                val raw8: Any? = fields[8]
                val textMotion: i3.s_2? = if (raw8 == false || raw8 == null) null else
                    (x2.d0_2.c.i as (Any?) -> Any?).invoke(raw8) as i3.s_2?
                x2.t_2(textAlign, textDirection, lineHeight, textIndent, platformStyle, lineHeightStyle, lineBreakValue, hyphensValue, textMotion)
            }

            // Branch 2 reads fields 0 through 13 but skips index 5, and null is passed in that
            // argument position instead.
            2 -> {
                val fields: List<Any?> = arg as List<Any?>
                val raw0: Any? = fields[0]
                val colorConstant: Int = u1.s_2.h
                // For colour, false maps to the u1.s_2.g constant and an Int is converted through
                // u1.o_2.c. A null value makes the `!!` below throw.
                val rawColor: u1.s_2? = if (raw0 != null) {
                    if (raw0 == false) u1.s_2(u1.s_2.g) else u1.s_2(u1.o_2.c(raw0 as Int))
                } else null
                val color: Long = rawColor!!.a
                val raw1: Any? = fields[1]
                val textUnitTypes: Array<j3.p> = j3.o_2.b
                val unitRestore: (Any?) -> Any? = x2.c0_2.q.h
                val fontSize: j3.o_2? = if (raw1 == null) null else
                    unitRestore.invoke(raw1) as j3.o_2?
                val fontSizeValue: Long = fontSize!!.a
                val raw2: Any? = fields[2]
                val fontWeightDefault: b3.l_2 = b3.l_2.h
                val fontWeight: b3.l_2? = if (raw2 == false || raw2 == null) null else
                    (x2.c0_2.m.i as (Any?) -> Any?).invoke(raw2) as b3.l_2?
                val raw3: Any? = fields[3]
                val fontStyle: b3.j_2? = raw3 as b3.j_2?
                val raw4: Any? = fields[4]
                val fontSynthesis: b3.k_2? = raw4 as b3.k_2?
                val raw6: Any? = fields[6]
                val fontFeatureSettings: String? = raw6 as String?
                val raw7: Any? = fields[7]
                val letterSpacing: j3.o_2? = if (raw7 == null) null else
                    unitRestore.invoke(raw7) as j3.o_2?
                val letterSpacingValue: Long = letterSpacing!!.a
                val raw8: Any? = fields[8]
                val baselineShift: i3.a_2? = if (raw8 == false || raw8 == null) null else
                    (x2.c0_2.n.i as (Any?) -> Any?).invoke(raw8) as i3.a_2?
                val raw9: Any? = fields[9]
                val geometricTransform: i3.p? = if (raw9 == false || raw9 == null) null else
                    (x2.c0_2.k.i as (Any?) -> Any?).invoke(raw9) as i3.p?
                val raw10: Any? = fields[10]
                val localeListDefault: e3.b_2 = e3.b_2.i
                val localeList: e3.b_2? = if (raw10 == false || raw10 == null) null else
                    (x2.c0_2.s.i as (Any?) -> Any?).invoke(raw10) as e3.b_2?
                val raw11: Any? = fields[11]
                // Background follows the same false-or-Int rule as the colour in field 0.
                val rawBackground: u1.s_2? = if (raw11 != null) {
                    if (raw11 == false) u1.s_2(u1.s_2.g) else u1.s_2(u1.o_2.c(raw11 as Int))
                } else null
                val background: Long = rawBackground!!.a
                val raw12: Any? = fields[12]
                val textDecoration: i3.l_2? = if (raw12 == false || raw12 == null) null else
                    (x2.c0_2.j.i as (Any?) -> Any?).invoke(raw12) as i3.l_2?
                val raw13: Any? = fields[13]
                val shadowDefault: u1.j0_2 = u1.j0_2.d
                val shadow: u1.j0_2? = if (raw13 == false || raw13 == null) null else
                    (x2.c0_2.o.i as (Any?) -> Any?).invoke(raw13) as u1.j0_2?
                x2.e0_2(color, fontSizeValue, fontWeight, fontStyle, fontSynthesis, null, fontFeatureSettings, letterSpacingValue, baselineShift, geometricTransform, localeList, background, textDecoration, shadow, 49184)
            }

            // The second field must be a non-null x2.k_2 or this throws, but only the Boolean
            // reaches the result.
            3 -> {
                val fields: List<Any?> = arg as List<Any?>
                val raw0: Any? = fields[0]
                val rawX: Boolean? = raw0 as Boolean?
                val visible: Boolean = rawX!!
                val raw1: Any? = fields[1]
                (raw1 as x2.k_2?)!!
                x2.v_2(visible)
            }

            4 -> i3.e_2(arg as Int)
            5 -> {
                val fields: List<Any?> = arg as List<Any?>
                val raw0: Any? = fields[0]
                val rawLinearity: i3.r_2? = raw0 as i3.r_2?
                val linearity: Int = rawLinearity!!.a
                val raw1: Any? = fields[1]
                val completed: Boolean? = raw1 as Boolean?
                i3.s_2(linearity, completed!!)
            }

            // Branches 6 and 7 ignore their argument.
            6 -> Unit
            7 -> Unit
            8 -> {
                val receiver: p8.b_2 = arg as p8.b_2
                val json: db.t_2 = y7.c_2.a
                val defaultFlag: Int = c9.c_2.a
                val contentType: w8.e_2 = w8.b_2.a
                val converter = b9.h_2(json)
                // The matcher is p8.j_2.g when the content type passes its own check. Otherwise it
                // is a RequestPredicate built from that content type.
                val matcher: w8.f = if (contentType.r(contentType)) p8.j_2.g else RequestPredicate(19, contentType)
                // Each call appends one more entry, so running this twice registers the converter
                // twice.
                receiver.b.add(p8.a_2(converter, contentType, matcher))
                return Unit
            }

            9 -> {
                val receiver: n8.o0_2 = arg as n8.o0_2
                // b(30000L) runs first, and field b is then overwritten with 10000L. n8.o0_2.a
                // sees that value before it is stored.
                receiver.b(30000L)
                val timeoutMillis: Long = 10000L
                n8.o0_2.a(timeoutMillis)
                receiver.b = timeoutMillis
                return Unit
            }

            10 -> {
                val receiver: db.i_2 = arg as db.i_2
                // Sets all three flags, whereas the else branch sets only c.
                receiver.c = true
                receiver.a = true
                receiver.b = false
                return Unit
            }

            11 -> {
                val text: CharSequence = arg as CharSequence
                return text.length
            }

            12 -> {
                val data: w8.s_2 = arg as w8.s_2
                return data.a.length
            }

            // Tries w8.z_2.m first. It falls back to a new ya.d_2 only when cb.c1_2.i accepts the
            // content, and otherwise returns null.
            13 -> {
                val content: ha.c_2 = arg as ha.c_2
                var serializer: ya.a_2? = w8.z_2.m(content)
                if (serializer == null) {
                    if (!cb.c1_2.i(content)) {
                        return null
                    }
                    serializer = ya.d_2(content)
                }
                return serializer
            }

            14 -> {
                val contentx: ha.c_2 = arg as ha.c_2
                var bundle: ya.a_2? = w8.z_2.m(contentx)
                if (bundle == null) {
                    bundle = if (cb.c1_2.i(contentx)) ya.d_2(contentx) else null
                }
                // Uses the same lookup as branch 13, then wraps the result with w8.b0_2.h. Null is
                // returned when nothing was found.
                return if (bundle != null) w8.b0_2.h(bundle) else null
            }

            15 -> {
                val receiver: b1.z1_2 = arg as b1.z1_2
                val context: Context = b1.b_2.r(receiver, n2.o0_2.b) as Context
                // "android.software.leanback" is the platform feature reported by TV devices, and
                // it picks between the two results.
                val hasTv: Boolean = context.getPackageManager().hasSystemFeature("android.software.leanback")
                return if (hasTv) z.e_2.b else z.b_2.c
            }

            16 -> {
                val value: g2.u_2 = arg as g2.u_2
                // True for every value of i except 2.
                return !(value.i == 2)
            }

            else -> {
                val receiver: db.i_2 = arg as db.i_2
                receiver.c = true
                Unit
            }
        }
    }
}
