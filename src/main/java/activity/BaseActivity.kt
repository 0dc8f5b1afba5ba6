package activity

import androidx.fragment.app.FragmentActivity

/** The base of the app's activities: a FragmentActivity, so BiometricPrompt can show over it. */
open class BaseActivity : FragmentActivity()
