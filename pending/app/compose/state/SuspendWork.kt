/*
 * Suspend function object whose kind, fixed by the constructor used, picks one of four bodies that
 * read their inputs from the untyped state slots. Kind 0 emits a block's value and re-emits it
 * after applied snapshot changes touch what it read; kind 1 creates a remote folder and updates
 * three Compose states; kind 2 emits the animator duration scale each time its channel delivers;
 * the last kind restores the session, runs startup, launches completion tasks and then collects
 * auth state.
 */
package app.compose.state

import adapter.CollectorAdapter
import android.content.ContentResolver
import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.provider.Settings
import androidx.collection.MutableScatterSet
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.Snapshot
import app.auth.AuthRepository
import completion.CompletionTask
import completion.CompletionViewModel
import folder.FolderPickRequest
import folder.RemoteFolder
import kotlin.jvm.internal.Intrinsics
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.launch
import core.model.AiStatus
import session.AuthStateCollector
import session.AuthStatePredicate
import startup.AppStartup
import store.AppStore

class SuspendWork private constructor(
    @JvmField val kind: Int,
    @JvmField var stateA: Any? = null,
    @JvmField var stateB: Any? = null,
    @JvmField var stateC: Any? = null,
    @JvmField var stateD: Any? = null,
    @JvmField var stateE: Any? = null,
    @JvmField val stateF: Any? = null,
    @JvmField var stateG: Any? = null,
) : suspend (Any?) -> Any? {

    /**
     * Kind 2: the resolver in `stateB` registers and unregisters the observer, while the setting
     * is read through the Context in `stateF`.
     */
    constructor(
        resolver: ContentResolver,
        uri: Uri,
        observer: ContentObserver,
        channel: ReceiveChannel<*>,
        context: Context,
    ) : this(kind = 2, stateB = resolver, stateC = uri, stateD = observer, stateE = channel, stateF = context)

    constructor(function: () -> Any?) : this(kind = 0, stateF = function)

    /**
     * Kind 3 (the else branch); `thirdRef` goes to `stateG` and `store` to `stateE`, so slot order
     * differs from parameter order.
     */
    constructor(
        authRef: Ref.ObjectRef<AuthRepository?>,
        aiRef: Ref.ObjectRef<CompletionViewModel?>,
        firstRef: Ref.ObjectRef<Any?>,
        secondRef: Ref.ObjectRef<Any?>,
        thirdRef: Ref.ObjectRef<Any?>,
        store: AppStore,
        items: ArrayList<Any?>,
    ) : this(
        kind = 3,
        stateA = authRef,
        stateB = aiRef,
        stateC = firstRef,
        stateD = secondRef,
        stateG = thirdRef,
        stateE = store,
        stateF = items,
    )

    constructor(
        dispatcher: FolderPickRequest,
        gateway: RemoteFolder,
        account: String,
        state: MutableState<List<RemoteFolder>>,
        error: MutableState<String?>,
        busy: MutableState<Boolean>,
    ) : this(
        kind = 1,
        stateA = dispatcher,
        stateB = gateway,
        stateC = account,
        stateD = state,
        stateE = error,
        stateF = busy,
    )

    override suspend fun invoke(param: Any?): Any? {
        when (kind) {
            0 -> {
                // Emits the block's value, then again each time an applied snapshot change touches a state it read.
                val collector = param as FlowCollector<Any?>
                val block = stateF as () -> Any?
                val readSet = MutableScatterSet<Any>()
                val readObserver: (Any) -> Unit = { readSet.add(it) }
                // Unlimited capacity keeps `trySend` in the apply observer from failing for lack
                // of room, and the observer is registered before the first run so changes applied
                // during it are queued too.
                val appliedChanges = Channel<Set<Any>>(Channel.UNLIMITED)
                val unregisterApplyObserver = Snapshot.registerApplyObserver { changed, _ ->
                    appliedChanges.trySend(changed)
                }
                try {
                    var lastValue = Snapshot.takeSnapshot(readObserver).run {
                        try {
                            enter(block)
                        } finally {
                            dispose()
                        }
                    }
                    collector.emit(lastValue)
                    while (true) {
                        var found = false
                        var changedObjects = appliedChanges.receive()
                        // Drain every change set already queued before deciding whether to recompute.
                        while (true) {
                            // `found` stays true once any queued set shares an object with
                            // `readSet`; e.g. three queued sets where only the second matches
                            // still lead to one recomputation.
                            found = found || readSet.any { it in changedObjects }
                            changedObjects = appliedChanges.tryReceive().getOrNull() ?: break
                        }
                        if (found) {
                            // Cleared so that the next run's reads alone decide which future
                            // changes trigger a recomputation.
                            readSet.clear()
                            val newValue = Snapshot.takeSnapshot(readObserver).run {
                                try {
                                    enter(block)
                                } finally {
                                    dispose()
                                }
                            }
                            // Equal results are dropped, so collectors only see distinct
                            // consecutive values.
                            if (newValue != lastValue) {
                                lastValue = newValue
                                collector.emit(newValue)
                            }
                        }
                    }
                } finally {
                    // Runs when collection is cancelled or the block throws, so the apply observer
                    // does not outlive the flow.
                    unregisterApplyObserver.dispose()
                }
            }

            1 -> {
                val dispatcher = stateA as FolderPickRequest
                val gateway = stateB as RemoteFolder
                val account = stateC as String
                val state = stateD as MutableState<List<RemoteFolder>>
                val error = stateE as MutableState<String?>
                val busy = stateF as MutableState<Boolean>
                // Any exception from `createFolder` becomes the fixed error message; on success
                // the created folder is appended by assigning a new list to the state.
                runCatching { dispatcher.api.createFolder(gateway.id, account) }
                    .onSuccess { created -> state.value = state.value + created }
                    .onFailure { error.value = "Could not create the folder." }
                // Cleared after both outcomes.
                busy.value = false
                return Unit
            }

            2 -> {
                // Emits the animator duration scale each time the observed setting changes.
                val collector = param as FlowCollector<Float>
                val context = stateB as ContentResolver
                val target = stateC as Uri
                val observer = stateD as ContentObserver
                val flows = stateF as Context
                // Registered before the loop and unregistered in the finally block, so
                // cancellation or a closed channel removes the observer.
                context.registerContentObserver(target, false, observer)
                try {
                    val bus = stateE as ReceiveChannel<*>
                    // Received elements are ignored; each one triggers a fresh read, defaulting to
                    // 1f when the setting is absent, so nothing is emitted until the first element
                    // arrives.
                    for (change in bus) {
                        val scale = Settings.Global.getFloat(
                            flows.contentResolver,
                            Settings.Global.ANIMATOR_DURATION_SCALE,
                            1f,
                        )
                        collector.emit(scale)
                    }
                } finally {
                    context.unregisterContentObserver(observer)
                }
                return Unit
            }

            else -> {
                val authRef = stateA as Ref.ObjectRef<AuthRepository?>
                val aiRef = stateB as Ref.ObjectRef<CompletionViewModel?>
                val firstRef = stateC as Ref.ObjectRef<Any?>
                val secondRef = stateD as Ref.ObjectRef<Any?>
                val store = stateE as AppStore
                val items = stateF as ArrayList<Any?>
                val thirdRef = stateG as Ref.ObjectRef<Any?>
                // A null `auth` throws UninitializedPropertyAccessException naming the property.
                val auth = authRef.element ?: run {
                    Intrinsics.throwUninitializedPropertyAccessException("auth")
                    throw NullPointerException()
                }
                auth.restoreSession()
                // `aiRef` is read only after this call, and `authRef` is read again afterwards, so
                // a value stored in either during initialization is the one used.
                AppStartup.initialize(authRef, firstRef, secondRef, thirdRef, store, items)
                val ai = aiRef.element ?: run {
                    Intrinsics.throwUninitializedPropertyAccessException("ai")
                    throw NullPointerException()
                }
                val scope = ai.scope
                ai.onHideBooks()
                // Task 0 is launched only when the status is not Ready; task 1 is launched every
                // time.
                if (ai.stateHolder.current().status != AiStatus.Ready) {
                    scope.launch(block = CompletionTask(ai, null, 0))
                }
                scope.launch(block = CompletionTask(ai, null, 1))
                val currentAuth = authRef.element ?: run {
                    Intrinsics.throwUninitializedPropertyAccessException("auth")
                    throw NullPointerException()
                }
                // Leading states matched by the predicate are skipped, and the function returns
                // only after this collection ends.
                currentAuth.authState
                    .dropWhile(AuthStatePredicate(2, null))
                    .collect(
                        CollectorAdapter(
                            AuthStateCollector(authRef, firstRef, secondRef, thirdRef, store, items),
                            1,
                        ),
                    )
                return Unit
            }
        }
    }
}
