package app.drive

import javax.crypto.Cipher
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal class CipherAuthCallback(
    private val continuation: CancellableContinuation<Cipher?>,
) : ja.n_2() {
    override fun H(result: o.p) {
        // Resumes at most once; later or post-cancel callbacks are ignored, and errors resume with
        // null.
        if (continuation.isActive) continuation.resume(result.a?.cipher as Cipher?)
    }

    override fun G(message: CharSequence) {
        if (continuation.isActive) continuation.resume(null)
    }
}
