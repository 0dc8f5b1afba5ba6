// Stand-in for androidx.fragment's FragmentActivity: the library is an AAR on Google's Maven, which
// is not reachable here. Only what the app needs of it: the activity type BiometricPrompt takes.
package androidx.fragment.app

import androidx.activity.ComponentActivity

open class FragmentActivity : ComponentActivity()
