// Stand-in for androidx.core's SoftwareKeyboardControllerCompat (androidx.core is not served
// here): the API 30+ controller, which shows and hides the keyboard through the view's
// WindowInsetsController.
package androidx.core.view

import android.view.View
import android.view.WindowInsets

class SoftwareKeyboardControllerCompat private constructor() {
    class Impl30(var view: View?) {
        fun show() {
            view?.windowInsetsController?.show(WindowInsets.Type.ime())
        }

        fun hide() {
            view?.windowInsetsController?.hide(WindowInsets.Type.ime())
        }
    }
}
