// Stand-in for androidx.core's TypedArrayUtils (androidx.core is not served here): the attribute
// lookup used while inflating vector drawables from XML.
package androidx.core.content.res

import org.xmlpull.v1.XmlPullParser

object TypedArrayUtils {
    private const val NAMESPACE = "http://schemas.android.com/apk/res/android"

    /** True when the tag [parser] stands on has the android: attribute [attrName]. */
    @JvmStatic
    fun hasAttribute(parser: XmlPullParser, attrName: String): Boolean =
        parser.getAttributeValue(NAMESPACE, attrName) != null
}
