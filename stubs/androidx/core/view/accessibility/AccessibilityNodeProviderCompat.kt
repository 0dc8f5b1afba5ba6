// Stand-in for the platform providers of androidx.core's AccessibilityNodeProviderCompat
// (androidx.core is not served here). Each wraps the compat provider it is built for and answers
// the platform with nothing until a compat provider that supplies nodes is given.
package androidx.core.view.accessibility

import android.view.accessibility.AccessibilityNodeProvider

class AccessibilityNodeProviderCompat private constructor() {
    open class AccessibilityNodeProviderApi19(val compat: Any) : AccessibilityNodeProvider()

    class AccessibilityNodeProviderApi26(compat: Any) : AccessibilityNodeProviderApi19(compat)
}
