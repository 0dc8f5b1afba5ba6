/*
 * Forwards single calls to Android platform APIs for accessibility nodes, back-press callbacks,
 * typed Bundle lookup, stylus handwriting and cursor-anchor editor bounds, keeping no state
 * between calls. registerCallback and unregisterCallback take Any and cast, so any other argument
 * types throw ClassCastException. The View-based pair, addBackCallback and removeBackCallback,
 * look up the dispatcher themselves.
 */
package app.actions

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.view.inputmethod.CursorAnchorInfo
import android.view.inputmethod.EditorBoundsInfo
import android.view.inputmethod.InputMethodManager
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import android.os.Parcelable
import android.graphics.RectF
import androidx.compose.ui.geometry.Rect

object ApiHelper {
    fun isTextSelectable(info: AccessibilityNodeInfo): Boolean = info.isTextSelectable

    /**
     * Registers at priority 0, the default priority, so callbacks added at overlay priority, as
     * addBackCallback does, are asked first.
     */
    fun registerCallback(dispatcher: Any, callback: Any) {
        (dispatcher as OnBackInvokedDispatcher).registerOnBackInvokedCallback(
            0,
            callback as OnBackInvokedCallback,
        )
    }

    fun unregisterCallback(dispatcher: Any, callback: Any) {
        (dispatcher as OnBackInvokedDispatcher).unregisterOnBackInvokedCallback(
            callback as OnBackInvokedCallback,
        )
    }

    fun getBackInvokedDispatcher(activity: Activity): OnBackInvokedDispatcher =
        activity.onBackInvokedDispatcher

    /**
     * Returns whatever Parcelable is stored under s, or null when the key is missing or holds a
     * value of another type.
     */
    fun getParcelable(s: String, bundle: Bundle): Any? =
        bundle.getParcelable(s, Parcelable::class.java)

    fun getUniqueId(info: AccessibilityNodeInfo): String? = info.uniqueId

    fun startHandwriting(manager: InputMethodManager, view: View) {
        manager.startStylusHandwriting(view)
    }

    /**
     * Uses the same rectangle for both the editor bounds and the handwriting bounds;
     * applyEditorBoundsInfo builds identical info.
     */
    fun applyEditorBounds(builder: CursorAnchorInfo.Builder, bounds: Rect) {
        builder.setEditorBoundsInfo(
            EditorBoundsInfo.Builder()
                .setEditorBounds(bounds.toRectF())
                .setHandwritingBounds(
                    bounds.toRectF(),
                ).build(),
        )
    }

    fun applyEditorBoundsInfo(builder: CursorAnchorInfo.Builder, bounds: Rect) {
        builder.setEditorBoundsInfo(
            EditorBoundsInfo.Builder()
                .setEditorBounds(bounds.toRectF())
                .setHandwritingBounds(bounds.toRectF())
                .build(),
        )
    }

    /**
     * A null callback, or a view for which no dispatcher is found, registers nothing; removal
     * needs the same callback instance that was added.
     */
    fun addBackCallback(owner: View, callback: OnBackInvokedCallback?) {
        if (callback != null) {
            owner.findOnBackInvokedDispatcher()
                ?.registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_OVERLAY,
                    callback,
                )
        }
    }

    fun removeBackCallback(owner: View, callback: OnBackInvokedCallback?) {
        if (callback != null) {
            owner.findOnBackInvokedDispatcher()
                ?.unregisterOnBackInvokedCallback(callback)
        }
    }
}

/** The platform RectF with the same edges (Compose's toAndroidRectF). */
private fun Rect.toRectF(): RectF = RectF(left, top, right, bottom)
