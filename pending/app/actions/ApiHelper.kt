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
import result.ParcelResult

object ApiHelper {
    fun isTextSelectable(info: AccessibilityNodeInfo): Boolean = info.isTextSelectable

    /**
     * Arguments of the wrong type throw ClassCastException at the casts.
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
     * The typed lookup returns null when the key is missing or holds another type.
     */
    fun getParcelable(s: String, bundle: Bundle): Any? =
        bundle.getParcelable(s, ParcelResult::class.java)

    fun getUniqueId(info: AccessibilityNodeInfo): String? = info.uniqueId

    fun startHandwriting(manager: InputMethodManager, view: View) {
        manager.startStylusHandwriting(view)
    }

    fun applyEditorBounds(builder: CursorAnchorInfo.Builder, bounds: t1.c_2) {
        // Editor and handwriting bounds are both taken from the same rectangle.
        builder.setEditorBoundsInfo(
            EditorBoundsInfo.Builder()
                .setEditorBounds(u1.o_2.s(bounds))
                .setHandwritingBounds(
                    u1.o_2.s(bounds),
                ).build(),
        )
    }

    fun applyEditorBoundsInfo(builder: CursorAnchorInfo.Builder, bounds: t1.c_2) {
        builder.setEditorBoundsInfo(
            EditorBoundsInfo.Builder()
                .setEditorBounds(u1.o_2.s(bounds))
                .setHandwritingBounds(u1.o_2.s(bounds))
                .build(),
        )
    }

    fun addBackCallback(owner: m3.b0_2, callback: BackCallback?) {
        // A null callback does nothing, and so does an owner without a dispatcher.
        if (callback != null) {
            owner.findOnBackInvokedDispatcher()
                ?.registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_OVERLAY,
                    callback,
                )
        }
    }

    fun removeBackCallback(owner: m3.b0_2, callback: BackCallback?) {
        if (callback != null) {
            owner.findOnBackInvokedDispatcher()
                ?.unregisterOnBackInvokedCallback(callback)
        }
    }
}
