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
    val browserAuth: BrowserAuth,
    val authHandler: BrowserAuth,
    val engineFactory: () -> HttpClientEngine,
    val biometricUnlock: BiometricUnlock,
    val storeClient: PurchaseClient,
    val onDeviceLlm: OnDeviceLlm,
    val deriveKey: (String, ByteArray) -> SecretKey,
)
