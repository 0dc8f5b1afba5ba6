// Stand-in for androidx.core's AccessibilityNodeInfoCompat (androidx.core is not served here): a
// wrapper around the platform AccessibilityNodeInfo.
package androidx.core.view.accessibility

import android.view.accessibility.AccessibilityNodeInfo

class AccessibilityNodeInfoCompat(private val info: AccessibilityNodeInfo) {
    fun unwrap(): AccessibilityNodeInfo = info
}
