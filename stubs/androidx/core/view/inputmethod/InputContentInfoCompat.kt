// Stand-in for the two implementations behind androidx.core's InputContentInfoCompat
// (androidx.core is not served here): from API 25 the platform InputContentInfo, before it a
// plain holder of the same three values.
package androidx.core.view.inputmethod

import android.content.ClipDescription
import android.net.Uri
import android.view.inputmethod.InputContentInfo

class InputContentInfoCompat private constructor() {
    class InputContentInfoCompatApi25Impl(contentUri: Uri?, description: ClipDescription?, linkUri: Uri?) {
        val info = InputContentInfo(contentUri!!, description!!, linkUri)
    }

    class InputContentInfoCompatBaseImpl(val contentUri: Uri?, val description: ClipDescription?, val linkUri: Uri?)
}
