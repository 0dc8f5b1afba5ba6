package environment

import app.core.MultiTypeHolder
import app.drive.OnDeviceLlm
import app.drive.PreferenceStore
import app.drive.PurchaseClient
import io.ktor.client.engine.HttpClientEngine
import javax.crypto.SecretKey
import kotlinx.coroutines.CoroutineScope
import security.BiometricUnlock
import security.BrowserAuth

/** The start-up parts of the app's graph, as AppComponent.createGraph hands them on. */
class AppEnvironment(
    val scope: CoroutineScope,
    val preferences: PreferenceStore,
    val credentialStore: MultiTypeHolder,
    val secureStore: BrowserAuth,
    val authHandler: BrowserAuth,
    val engineFactory: () -> HttpClientEngine,
    val keyManager: BiometricUnlock,
    val connectivity: PurchaseClient,
    val deviceInfo: OnDeviceLlm,
    val deriveKey: (String, ByteArray) -> SecretKey,
)
