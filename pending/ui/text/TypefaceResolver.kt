/*
 * Acts as the function that turns a family, weight, style and synthesis into a Typeface through
 * the host's resolver. A ResolveResult gives its typeface directly. Any other result is wrapped in
 * a FallbackLink that points to the host's current fallbacks and then becomes the new head of that
 * chain.
 */
package ui.text

import android.graphics.Typeface
import text.font.FallbackLink
import text.font.FontFamily
import text.font.FontStyle
import text.font.FontSynthesis
import text.font.FontWeight
import text.font.PlatformFontResolver
import text.font.ResolveResult

/** Resolves a typeface through the host's resolver; results that are not final are linked into the host's fallbacks. */
class TypefaceResolver(val host: ParagraphFontState) :
    (FontFamily?, FontWeight, FontStyle, FontSynthesis) -> Typeface {
    override fun invoke(
        family: FontFamily?,
        weight: FontWeight,
        style: FontStyle,
        synthesis: FontSynthesis,
    ): Typeface {
        return when (val result =
            (host.resolver as PlatformFontResolver).resolve(
                family,
                weight,
                style.value,
                synthesis.value,
            )) {
            is ResolveResult -> result.value as Typeface
            else -> {
                // This link's tertiary value is what gets returned as the typeface.
                val fallbackLink = FallbackLink(result, host.fallbacks)
                host.fallbacks = fallbackLink
                fallbackLink.tertiary as Typeface
            }
        }
    }
}
