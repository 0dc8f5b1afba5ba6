/*
 * Builds the app's object graph at startup and collects several small adapters keyed by an integer
 * kind. createGraph wires the preferences, auth, vault, API, AI, cloud sync and two drive
 * providers, breaking their cycles with lateinit values read through lambdas. It then restores the
 * open book and starts background coroutines for vault work and provider sync. The companion adds
 * curve interpolation, ALPN protocol encoding and helpers that run code inside Compose snapshots
 * with extra read observers. The Suppress annotation lets the file compile against internal
 * Compose snapshot members such as readObserver, threadId and currentThreadSnapshot.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package app.bootstrap

import access.VaultAccess
import completion.GenerationJobRunner
import completion.CompletionViewModel
import completion.StateSlot
import completion.GenerationSnapshot
import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.SystemClock
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPresenter
import androidx.compose.runtime.internal.currentThreadId
import androidx.compose.runtime.snapshots.MutableSnapshot
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.runtime.snapshots.TransparentObserverMutableSnapshot
import androidx.compose.runtime.snapshots.TransparentObserverSnapshot
import androidx.compose.runtime.snapshots.mergedReadObserver
import app.auth.AuthRepository
import app.convert.ValueConverter
import folder.DriveClient
import folder.DriveService
import folder.FolderLink
import folder.FolderPickRequest
import folder.DriveAuth
import folder.BookSyncService
import app.sync.BookSyncService as CloudSync
import com.google.android.datatransport.Priority
import com.google.android.datatransport.runtime.SafeLoggingExecutor
import com.google.android.datatransport.runtime.dagger.internal.Factory
import com.google.android.datatransport.runtime.scheduling.jobscheduling.AutoValue_SchedulerConfig
import com.google.android.datatransport.runtime.scheduling.jobscheduling.AutoValue_SchedulerConfig_ConfigValue
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig
import com.google.android.datatransport.runtime.time.Clock
import app.core.MultiTypeHolder
import app.theme.AppTheme
import data.ApiClient
import data.BookContext
import app.pelnenex.data.BookRepository
import app.editor.BookEditor
import editor.SidePanel
import environment.AppEnvironment
import environment.BookChangeListener
import elnolor.BookEventRouter
import graph.AppGraph
import app.network.ValueMapper
import index.SuggestionStore
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.HttpClientEngineConfig
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import json.AppJsonFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import app.llm.EndpointLlmRepository
import app.llm.OnDeviceLlmRepository
import okhttp3.Protocol
import okhttp3.internal.platform.android.AndroidSocketAdapter
import okhttp3.internal.platform.android.DeferredSocketAdapter
import okhttp3.internal.platform.android.SocketAdapter
import okio.Buffer
import app.drive.PurchaseClient
import app.drive.OnDeviceLlm
import app.drive.PreferenceStore
import app.library.FolderSyncRegistry
import remote.AuthApi
import security.BiometricUnlock
import security.BrowserAuth
import security.SyncApi
import session.ForcedLogout
import app.plugin.DispatchFunction
import startup.AppContainer
import app.billing.BillingRepository
import vault.FolderLinkStore
import vault.KeyDerivation
import app.vault.VaultBooks
import app.vault.VaultRepository
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLSocket

/**
 * Behaviour is chosen by kind: get() builds an executor for 1 and a scheduler config otherwise,
 * getTime() reads the boot clock only for 27, and toString() has a fixed name only for 7.
 */
class AppComponent(
    @JvmField val kind: Int,
) : Factory<Any>, Clock, MenuPresenter.Callback, DeferredSocketAdapter.Factory {

    /**
     * The holder argument is ignored, and kind 17 matches none of the special cases, so get()
     * builds a scheduler config, getTime() returns wall-clock time and toString() uses the
     * default.
     */
    constructor(record: MultiTypeHolder) : this(17)

    /**
     * Order matters throughout: several objects receive lambdas that read lateinit values assigned
     * later. Calling such a lambda before its assignment throws
     * UninitializedPropertyAccessException, so no constructor here may call it immediately.
     */
    suspend fun createGraph(context: Context): AppContainer {
        val appContext = context.applicationContext
        // SupervisorJob keeps one failed child coroutine from cancelling its siblings, such as the
        // vault run and the provider sync launched below.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
        val preferences = PreferenceStore(appContext, scope)
        // Preferences are loaded before anything reads them, including the saved folder links and
        // the current book id further down.
        preferences.load()
        val browserAuth = BrowserAuth(appContext)
        val credentialStore = MultiTypeHolder(appContext)
        val biometricUnlock = BiometricUnlock(appContext, credentialStore)
        val storeClient = PurchaseClient(appContext)
        // Each call returns a new OkHttp engine, so the API, model and provider clients below each
        // get their own.
        val engineFactory: () -> HttpClientEngine = { OkHttp.create() }
        val onDeviceLlm = OnDeviceLlm(appContext)
        val deriveKey = KeyDerivation::deriveMasterKeyReference
        val environment = AppEnvironment(
            scope, preferences, credentialStore, browserAuth, browserAuth,
            engineFactory, biometricUnlock, storeClient, onDeviceLlm, deriveKey
        )

        lateinit var auth: AuthRepository
        val apiEngine = engineFactory()
        val apiConfig = HttpClientConfig<HttpClientEngineConfig>()
        // Each plugin block passes its config receiver to a callable object that fills in the
        // settings.
        apiConfig.install(ContentNegotiation) { ValueConverter(8)(this) }
        apiConfig.install(HttpTimeout) { ValueConverter(9)(this) }
        val apiHttp = HttpClient(apiEngine, apiConfig)
        // The client receives auth through a lambda because auth is only assigned four lines
        // later.
        val api = ApiClient(apiHttp) { auth }
        lateinit var vault: VaultRepository
        // The vault is read lazily for the same reason; it is assigned after auth.
        val forcedLogout = ForcedLogout(environment) { vault }
        val authApi = AuthApi(api)
        auth = AuthRepository(credentialStore, browserAuth, forcedLogout, authApi)
        val books = BookRepository(preferences)
        vault = VaultRepository(api, preferences, deriveKey)
        val sync = BillingRepository(api, storeClient)
        val bookChanges = BookChangeListener(books)
        // The bound reference auth::onSessionExpired evaluates auth when it is created, so auth
        // must already be assigned, as it is at this point.
        val syncApi = SyncApi(api, bookChanges, auth::onSessionExpired)
        // The job runner and CompletionViewModel share this one slot, so both see the same
        // generation state.
        val aiStateSlot = StateSlot(GenerationSnapshot())
        val bookContext = BookContext(books, preferences)
        val jobRunner = GenerationJobRunner(api, sync, auth::onSessionExpired, bookContext, aiStateSlot)

        val modelEngine = engineFactory()
        val modelConfig = HttpClientConfig<HttpClientEngineConfig>()
        modelConfig.install(HttpTimeout) { DispatchFunction(29)(this) }
        // Model calls use their own client with a separate timeout configuration.
        val models = EndpointLlmRepository(HttpClient(modelEngine, modelConfig), preferences)
        val usage = OnDeviceLlmRepository(api, onDeviceLlm, preferences)

        val providerEngine = engineFactory()
        val providerConfig = HttpClientConfig<HttpClientEngineConfig>()
        providerConfig.install(HttpTimeout) { ValueMapper(0)(this) }
        // Both drive clients share this one HTTP client.
        val providerHttp = HttpClient(providerEngine, providerConfig)
        // All provider syncs share one pending folder-pick request, which starts as null.
        val folderPickSlot = StateSlot<FolderPickRequest?>(null)
        val providers = listOf(
            DriveClient(
                providerHttp,
                DriveAuth(
                    DriveService.GoogleDrive, api, "/api/google/status", "/api/google/token",
                    "https://service.example/api/google/auth", "drive", browserAuth
                ),
                0
            ),
            DriveClient(
                providerHttp,
                DriveAuth(
                    DriveService.OneDrive, api, "/api/microsoft/status", "/api/microsoft/token",
                    "https://service.example/api/microsoft/auth?source=app", "onedrive", browserAuth
                ),
                1
            )
        )

        lateinit var cloud: CloudSync
        // Each provider restores its saved folder links; the cloud sync is read lazily
        // because it is created after the providers.
        val providerSyncs = providers.map { provider ->
            val service = provider.tokenProvider.service
            // Each provider gets its own store, wired field by field to the shared preferences,
            // its own key and a map serializer.
            val links = FolderLinkStore()
            links.store = preferences
            // Exhaustive over DriveService, so a new service fails to compile until it gets its
            // own preferences key.
            val key = when (service) {
                DriveService.GoogleDrive -> "pelnenex_drive_links"
                DriveService.OneDrive -> "pelnenex_onedrive_links"
            }
            links.key = key
            val serializer = MapSerializer(String.serializer(), FolderLink.serializer())
            links.serializer = serializer
            val saved = preferences.getString(key)
            var stored: Map<String, FolderLink> = emptyMap()
            if (saved != null) {
                // Saved JSON that fails to decode is dropped and the store starts empty rather
                // than failing startup.
                stored = runCatching { AppJsonFormat.decode(saved, serializer) }.getOrDefault(stored)
            }
            val state = MutableStateFlow(stored)
            links.state = state
            // Callers get a read-only view, and writes go through state.
            links.links = state.asStateFlow()
            // The cloud lambda is only safe to call once cloud is assigned below.
            BookSyncService(provider, links, api, syncApi, folderPickSlot) { cloud }
        }

        lateinit var novel: BookEditor
        lateinit var ai: CompletionViewModel
        // From here on, cloud, ai and novel reference each other, so each one that is built before
        // another gets a lambda for it instead.
        val vaultAccess = VaultAccess(vault)
        val aiSource = { ai }
        val registry = FolderSyncRegistry(providerSyncs)
        val novelSource = { novel }
        // Assigning cloud here makes the lambdas passed to every BookSyncService valid.
        cloud = CloudSync(api, syncApi, books, scope, vaultAccess, aiSource, registry, novelSource)
        val aiNovelSource = { novel }
        val suggestions = SuggestionStore(books, preferences)
        ai = CompletionViewModel(aiNovelSource, books, preferences, suggestions, jobRunner, aiStateSlot, sync, models, usage, scope)
        val bookEvents = BookEventRouter(cloud, ai)
        // Built last because the event router needs both cloud and ai. The lock check reads
        // vault.isUnlocked on each call, not once.
        novel = BookEditor(books, preferences, bookEvents) { vault.isUnlocked }

        // With no saved selection, the id "default" is used.
        val currentBookId = novel.preferences.getString("pelnenex_current_book") ?: "default"
        val library = novel.books
        val allBooks = library.loadBooks()
        val pendingDeletes = allBooks.filter { it.pendingDelete }
        // Books flagged as pending deletion are removed from the library at startup.
        for (book in pendingDeletes) {
            library.deleteBook(book.id)
        }
        novel.mutableState.update { it.copy(books = allBooks, currentBookId = currentBookId) }
        // The draft is only loaded when the library reports one for this book.
        val draft = if (library.hasNoDraft(currentBookId, allBooks)) null else library.loadDraft(currentBookId)
        if (draft != null) {
            novel.openChapter(novel.state.value.activeChapterId.orEmpty(), null)
            novel.setSideTexts(library.loadInspiration(currentBookId), draft)
        }
        novel.selectBook(currentBookId)
        novel.refreshBooks()
        novel.refreshStats()
        novel.setSideTexts(library.loadInspiration(currentBookId), library.loadDraft(currentBookId))
        val savedPanel = novel.preferences.getString("pelnenex_side_panel")
        // An unknown or missing saved key matches no entry, so the side panel keeps its current
        // state.
        val sidePanel = SidePanel.entries.firstOrNull { it.key == savedPanel }
        if (sidePanel != null) {
            novel.mutableState.update { it.copy(sidePanel = sidePanel) }
        }
        // Fires the book-opened event once the editor state is set up.
        novel.events.onBookOpened(currentBookId)

        // Every field is set before run() is launched, since run reads them.
        val vaultSync = VaultBooks()
        vaultSync.vault = vault
        vaultSync.novel = novel
        vaultSync.books = books
        vaultSync.api = api
        vaultSync.reconcile = cloud::reconcileBookFromServer
        scope.launch { vaultSync.run() }

        // Steps run in order: vault restore, then the cloud's current book, then the profile,
        // books and settings sync, then each provider.
        suspend fun syncProviders() {
            // The start's sign-in (a stored token, or the browser's) comes first.
            auth.session.first { it != null }
            // Returns early when no session is present after the wait.
            if (auth.session.value == null) {
                return
            }
            vault.restore()
            cloud.setCurrentBook(novel.state.value.currentBookId)
            sync.syncProfile()
            sync.syncBooks()
            sync.syncSettings()
            for (providerSync in providerSyncs) {
                // A failure in one provider is swallowed, so the remaining providers still sync.
                runCatching { providerSync.sync() }
            }
        }

        // Launched on the main-immediate scope, so createGraph returns without waiting for
        // sign-in.
        scope.launch { syncProviders() }

        val graph = AppGraph(
            auth, vault, vaultSync, sync, cloud, ai, models, usage, novel,
            providerSyncs, folderPickSlot, AppTheme(preferences), api
        )
        // The container carries the graph plus the platform-facing helpers that were built
        // directly from the context.
        return AppContainer(graph, browserAuth, biometricUnlock, storeClient)
    }

    companion object {
        @JvmField
        var instance: AppComponent? = null

        /**
         * Piecewise-linear lookup of |v| in [x], mapped onto [y] and given the sign of v;
         * beyond the last point the last slope is extrapolated.
         */
        fun interpolate(v: Float, x: FloatArray, y: FloatArray): Float {
            // The table is searched with |v| and the sign is put back at the end, so the curve is
            // mirrored for negative input. x must be sorted ascending for binarySearch and y must
            // be at least as long.
            val absV = Math.abs(v)
            val sign = Math.signum(v)
            // A negative result encodes the insertion point as -(point) - 1. Example: x = [1, 2,
            // 4] and |v| = 3 gives i = -3, so ip1 = 2 and i0 = 1.
            val i = x.binarySearch(absV)
            return if (i >= 0) {
                // Exact hit: with y = [10, 20, 30], v = -2 gives i = 1 and returns -20.
                sign * y[i]
            } else {
                val ip1 = -(i + 1)
                val i0 = ip1 - 1
                // Past the last point. Example: v = 8 with x = [1, 2, 4] and y = [10, 20, 30]
                // gives 30 / 4 * 8 = 60. Because v is used, the sign carries through.
                if (i0 >= x.size - 1) {
                    val lastX = x[x.size - 1]
                    val lastY = y[x.size - 1]
                    if (lastX == 0f) 0f else lastY / lastX * v
                } else {
                    val x0: Float
                    val x1: Float
                    val y0: Float
                    val y1: Float
                    // Below the first point the segment starts at the origin. Example: v = 0.5
                    // lies between (0, 0) and (1, 10) and gives 5.
                    if (i0 == -1) {
                        x0 = 0f
                        y0 = 0f
                        x1 = x[0]
                        y1 = y[0]
                    } else {
                        x0 = x[i0]
                        y0 = y[i0]
                        x1 = x[ip1]
                        y1 = y[ip1]
                    }
                    // Continuing the first example, (3 - 2) / (4 - 2) = 0.5, so 20 + 10 * 0.5 =
                    // 25, then times the sign. The clamp keeps progress in [0, 1], and equal x
                    // values give 0.
                    val partialProgress =
                        Math.max(0f, Math.min(1f, if (x0 == x1) 0f else (absV - x0) / (x1 - x0)))
                    ((y1 - y0) * partialProgress + y0) * sign
                }
            }
        }

        /**
         * For example, cid "abc" gives "pelnenex_pending_job_abc".
         */
        fun pendingJobKey(cid: String): String =
            "pelnenex_pending_job_$cid"

        /**
         * Produces the protocol strings okhttp uses, such as "http/1.1" and "h2". HTTP/1.0 is
         * dropped from the list.
         */
        @JvmStatic
        fun toAlpnProtocols(protocols: List<Protocol>): List<String> {
            return protocols
                .filter { it != Protocol.HTTP_1_0 }
                .map { it.toString() }
        }

        /**
         * Writes each name with a one-byte length prefix. Example: [HTTP_1_1, HTTP_2] gives 8,
         * "http/1.1", 2, "h2", 12 bytes in all.
         */
        fun encodeProtocols(protocols: List<Protocol>): ByteArray {
            return Buffer().let { result ->
                for (protocol in toAlpnProtocols(protocols)) {
                    result.writeByte(protocol.length)
                    result.writeUtf8(protocol)
                }
                result.readByteArray()
            }
        }

        /**
         * Returns the snapshot current on the calling thread, or null if there is none.
         */
        fun currentSnapshot(): Snapshot? = Snapshot.currentThreadSnapshot

        // Reuses a transparent snapshot of this thread with its read observer cleared,
        // otherwise enters a new transparent snapshot without a read observer.
        fun ensureWritable(snapshot: Snapshot?): Snapshot {
            if (snapshot is TransparentObserverMutableSnapshot && snapshot.threadId == currentThreadId()) {
                snapshot.readObserver = null
                return snapshot
            }
            if (snapshot is TransparentObserverSnapshot && snapshot.threadId == currentThreadId()) {
                snapshot.readObserver = null
                return snapshot
            }
            // A mutable snapshot, or no snapshot at all, gets a mutable transparent child; a
            // read-only one gets a read-only transparent child.
            val writableSnapshot = if (snapshot is MutableSnapshot || snapshot == null) TransparentObserverMutableSnapshot(snapshot as? MutableSnapshot, null, null, false, false) else TransparentObserverSnapshot(snapshot, null, false, false)
            // The caller later hands this result to restoreSnapshot to undo the change.
            writableSnapshot.makeCurrent()
            return writableSnapshot
        }

        fun <T> runInSnapshot(
            mergeObserver: ((Any) -> Unit)?,
            block: () -> T
        ): T {
            // Without an observer, the block runs in whatever snapshot is current.
            if (mergeObserver == null) {
                return block()
            }
            val previousSnapshot = Snapshot.currentThreadSnapshot
            // A transparent snapshot owned by this thread is reused. Its observers are swapped in
            // for the block and put back in finally, so nested calls do not leak the merged
            // observer.
            if (previousSnapshot is TransparentObserverMutableSnapshot &&
                previousSnapshot.threadId == currentThreadId()
            ) {
                val previousObserver = previousSnapshot.readObserver
                val previousWriteObserver = previousSnapshot.writeObserver
                try {
                    previousSnapshot.readObserver = mergedReadObserver(mergeObserver, previousObserver, true)
                    previousSnapshot.writeObserver = previousWriteObserver
                    return block()
                } finally {
                    previousSnapshot.readObserver = previousObserver
                    previousSnapshot.writeObserver = previousWriteObserver
                }
            }
            val newSnapshot: Snapshot
            if (previousSnapshot != null && previousSnapshot !is MutableSnapshot) {
                if (mergeObserver == null) {
                    return block()
                }
                // A read-only current snapshot can only take a nested read-only snapshot that
                // carries the observer.
                newSnapshot = previousSnapshot.takeNestedSnapshot(mergeObserver)
            } else {
                // Otherwise a mutable transparent snapshot is created, with the current one as its
                // parent when it is mutable, or null when there is none.
                newSnapshot = TransparentObserverMutableSnapshot(
                    previousSnapshot as? MutableSnapshot,
                    mergeObserver,
                    null,
                    true,
                    false
                )
            }
            try {
                // makeCurrent returns the prior state, which restoreCurrent needs. Restoring
                // happens before dispose so the thread never points at a disposed snapshot.
                val newState = newSnapshot.makeCurrent()
                try {
                    return block()
                } finally {
                    newSnapshot.restoreCurrent(newState)
                }
            } finally {
                newSnapshot.dispose()
            }
        }

        /**
         * Undoes ensureWritable. When the snapshot was reused in place, only its observer is
         * reset; a non-transparent one there is an error.
         */
        fun restoreSnapshot(
            previous: Snapshot?,
            current: Snapshot,
            previousWriteObserver: ((Any) -> Unit)?
        ) {
            if (previous === current) {
                if (previous is TransparentObserverMutableSnapshot) {
                    previous.readObserver = previousWriteObserver
                } else if (previous is TransparentObserverSnapshot) {
                    previous.readObserver = previousWriteObserver
                } else {
                    error("Non-transparent snapshot was reused: $previous")
                }
            } else {
                // A snapshot that was newly entered is exited first and then disposed.
                current.restoreCurrent(previous)
                current.dispose()
            }
        }
    }

    /**
     * Menu closing needs no handling here.
     */
    override fun onCloseMenu(menu: MenuBuilder, allMenusAreClosing: Boolean) { }

    /**
     * Matches only sockets whose class is in the Conscrypt package bundled with Google Play
     * services.
     */
    override fun matchesSocket(socket: SSLSocket): Boolean {
        return socket.javaClass.name.startsWith("com.google.android.gms.org.conscrypt.")
    }

    override fun create(socket: SSLSocket): SocketAdapter {
        var possibleClass: Class<in SSLSocket> = socket.javaClass
        val socketClass = possibleClass
        // Walks up the class hierarchy to the class named OpenSSLSocketImpl. Reaching a class with
        // no superclass first throws AssertionError.
        while (possibleClass.simpleName != "OpenSSLSocketImpl") {
            possibleClass =
                possibleClass.superclass
                    ?: throw AssertionError("No OpenSSLSocketImpl superclass of socket of type $socketClass")
        }
        // The adapter is built on that base class rather than the concrete socket class.
        return AndroidSocketAdapter(possibleClass)
    }

    /**
     * Returning false leaves submenu opening to the default handling.
     */
    override fun onOpenSubMenu(subMenu: MenuBuilder): Boolean = false

    override fun get(): Any {
        return when (kind) {
            1 -> {
                // Kind 1 gets a single-threaded executor wrapped in SafeLoggingExecutor, and each
                // get() creates a new one.
                SafeLoggingExecutor(Executors.newSingleThreadExecutor())
            }

            else -> {
                // kind 28 makes getTime() return wall-clock time.
                val clock = AppComponent(28)
                val priorities = HashMap<Priority, SchedulerConfig.ConfigValue>()
                val noFlags = Collections.emptySet<SchedulerConfig.Flag>()
                if (noFlags == null) throw NullPointerException("Null flags")
                // DEFAULT: the first value is 30 000 ms and the second is one day, 86 400 000 ms,
                // with no flags.
                priorities[Priority.DEFAULT] = AutoValue_SchedulerConfig_ConfigValue(
                    TimeUnit.SECONDS.toMillis(30), TimeUnit.DAYS.toMillis(1), noFlags
                )
                if (noFlags == null) throw NullPointerException("Null flags")
                // HIGHEST uses the same one-day second value but only 1 000 ms as the first.
                priorities[Priority.HIGHEST] = AutoValue_SchedulerConfig_ConfigValue(
                    TimeUnit.SECONDS.toMillis(1), TimeUnit.DAYS.toMillis(1), noFlags
                )
                if (noFlags == null) throw NullPointerException("Null flags")
                val idleFlags = Collections.unmodifiableSet(
                    HashSet(Arrays.asList(SchedulerConfig.Flag.DEVICE_IDLE))
                )
                if (idleFlags == null) throw NullPointerException("Null flags")
                // VERY_LOW uses one day for both values and carries the DEVICE_IDLE flag.
                priorities[Priority.VERY_LOW] = AutoValue_SchedulerConfig_ConfigValue(
                    TimeUnit.DAYS.toMillis(1), TimeUnit.DAYS.toMillis(1), idleFlags
                )
                // Passes only when the map has at least as many keys as Priority has entries. The
                // three entries put above satisfy this.
                check(priorities.keys.size >= Priority.entries.size) { "Not all priorities have been configured" }
                HashMap<Priority, SchedulerConfig.ConfigValue>()
                // The config's clock is a fresh wall-clock component rather than this instance.
                AutoValue_SchedulerConfig(clock, priorities)
            }
        }
    }

    fun getSignatures(manager: PackageManager, packageName: String): Array<Signature>? {
        // The flag is passed straight to getPackageInfo. This throws NameNotFoundException for an
        // unknown package, and the returned signatures may be null.
        return manager.getPackageInfo(packageName, 64).signatures
    }

    override fun getTime(): Long {
        return when (kind) {
            // Kind 27 gives milliseconds since boot, which keeps counting during deep sleep and
            // does not jump when the wall clock is changed.
            27 -> SystemClock.elapsedRealtime()
            else -> System.currentTimeMillis()
        }
    }

    /**
     * Returns false for every sequence, whatever the kind.
     */
    fun accepts(sequence: CharSequence): Boolean {
        return false
    }

    override fun toString(): String {
        return when (kind) {
            // Only kind 7 reports a fixed name; every other kind falls back to the default
            // identity string.
            7 -> "CompositionErrorContext"
            else -> super.toString()
        }
    }
}
