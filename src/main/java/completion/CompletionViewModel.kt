package completion

import index.SuggestionStore
import app.billing.BillingRepository
import core.model.AiStatus
import app.drive.PreferenceStore
import app.editor.NovelEventListener
import app.pelnenex.data.BookRepository
import app.llm.EndpointLlmRepository
import app.llm.OnDeviceLlmRepository
import app.editor.BookEditor
import app.network.ProviderLambda
import app.ui.runCloudReply
import app.ui.runModelReply
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// Drives the inline AI suggestion for the open book: debounced generation on the
// on-device model, an own endpoint or the cloud account, saved drafts, and the
// persisted "disabled" and "dismiss prompted" flags.
class CompletionViewModel(
    val currentEditor: () -> BookEditor,
    val books: BookRepository,
    val store: PreferenceStore,
    val suggestionStore: SuggestionStore,
    val tracker: GenerationJobRunner,
    val stateHolder: StateSlot<GenerationSnapshot>,
    val billingRepo: BillingRepository,
    val endpointLlm: EndpointLlmRepository,
    val onDeviceLlm: OnDeviceLlmRepository,
    val scope: CoroutineScope,
) : NovelEventListener {

    /**
     * Set only by maybeStart. cancelJobs cancels it and clears it to null.
     */
    var generationJob: Job? = null

    val nowMillis: () -> Long = { System.currentTimeMillis() }

    /**
     * The controller calls back into maybeStart and restoreSavedDraft, so both must tolerate being
     * invoked from its timers.
     */
    val timerController =
        CompletionController(
            scope = scope,
            delayMillis = nowMillis,
            onTimeout = { maybeStart(false) },
            onPending = { restoreSavedDraft() },
        )

    /**
     * A flag counts as set only when the stored value is exactly "1". A missing or any other value
     * reads as false.
     */
    val disabledFlag = MutableStateFlow(store.getString("pelnenex_ai_disabled") == "1")
    val dismissedFlag = MutableStateFlow(store.getString("pelnenex_ai_dismiss_prompted") == "1")
    val generatingFlag = MutableStateFlow(false)
    /** The continuation the server copy of the book brought from another device, until answered. */
    val remoteDraft = MutableStateFlow<String?>(null)

    /** The combined state the UI renders, built on first use. */
    val ui: StateFlow<AiUiState> by lazy {
        // Started eagerly with the current values as its seed, so the UI has a state before every
        // source flow has emitted.
        combine(
            stateHolder.state,
            disabledFlag,
            dismissedFlag,
            generatingFlag,
            remoteDraft,
        ) { state, disabled, dismissed, generating, pending ->
            aiUiState(state, disabled, dismissed, generating, pending)
        }.stateIn(
            scope,
            SharingStarted.Eagerly,
            aiUiState(
                stateHolder.current(),
                disabledFlag.value,
                dismissedFlag.value,
                generatingFlag.value,
                remoteDraft.value,
            ),
        )
    }

    /**
     * Applies the text of a finished generation. It stays shown when the page still matches
     * the text it was generated for; otherwise it is saved for later and the engine goes idle.
     */
    fun finishGeneration(text: String) {
        val bookId = currentEditor.invoke().stateView.value.currentBookId
        // An empty result leaves the shown suggestion and the saved draft text untouched.
        if (text.isNotEmpty()) {
            stateHolder.state.update { it.copy(suggestion = text) }
            suggestionStore.saveDraftText(bookId, text)
        }
        val snapshot = stateHolder.current()
        // The page still holds the text this generation was for, so it is shown and persisted.
        // Otherwise it is saved under its old key, and restoreSavedDraft only brings it back once
        // the page matches that key again.
        if (currentDraftKey() == snapshot.draftKey) {
            stateHolder.state.update { it.copy(status = AiStatus.Ready, generationFailed = false) }
            persistSuggestion()
            return
        }
        suggestionStore.saveSuggestion(bookId, text, snapshot.reasoning, snapshot.draftKey)
        stateHolder.state.update { it.copy(status = AiStatus.Idle, suggestion = "", reasoning = "") }
        generatingFlag.value = false
        // Timers restart, and generation is requested only while the feature is enabled.
        timerController.restart(!disabledFlag.value)
    }

    /** Drops the current suggestion and generates again, or asks for sign-in when no engine can run. */
    fun retry() {
        // The paywall appears only when the cloud account is blocked and neither the on-device
        // model nor an own endpoint can serve the request.
        if (billingRepo.state.value.isBlocked() && !onDeviceLlm.isModelLoaded() && !endpointLlm.isConfigured()) {
            billingRepo.setPaywallVisible(true)
            return
        }
        stateHolder.state.update { it.copy(suggestion = "") }
        suggestionStore.clearSuggestion(currentEditor.invoke().stateView.value.currentBookId)
        // true asks maybeStart for a regeneration rather than a first suggestion.
        scope.launch { maybeStart(true) }
    }

    /** Saves a shown suggestion for the given book. */
    override fun onEdit(bookId: String?) {
        val snapshot = stateHolder.current()
        val status = snapshot.status
        val suggestion = snapshot.suggestion
        if (status == AiStatus.Ready && suggestion.isNotEmpty()) {
            val reasoning = snapshot.reasoning
            val draftKey = snapshot.draftKey
            suggestionStore.saveSuggestion(bookId, suggestion, reasoning, draftKey)
        }
    }

    /**
     * Resets everything, then tries to show the saved draft of the book now open. A new generation
     * starts only if nothing was restored.
     */
    override fun onBookClosed(bookId: String) {
        cancelJobs(keepTimeout = false)
        stateHolder.state.update { GenerationSnapshot() }
        remoteDraft.value = null
        generatingFlag.value = false
        restoreSavedDraft()
        if (stateHolder.current().status != AiStatus.Ready) {
            scope.launch { maybeStart(false) }
        }
    }

    override fun onHideBooks() {
        cancelJobs(keepTimeout = false)
    }

    /**
     * Also clears the saved suggestion, so it cannot be restored after an undo.
     */
    override fun onUndo() {
        cancelJobs(keepTimeout = false)
        stateHolder.state.update {
            it.copy(status = AiStatus.Idle, suggestion = "", reasoning = "", generationFailed = false)
        }
        generatingFlag.value = false
        val bookId = currentEditor.invoke().stateView.value.currentBookId
        suggestionStore.clearSuggestion(bookId)
    }

    override fun onRedo() {
        val currentDraftKey = currentDraftKey()
        val snapshot = stateHolder.current()
        val draftKey = snapshot.draftKey
        val status = snapshot.status
        val controller = timerController
        // The page matches the suggestion's key, so no new generation is needed. Pending timers
        // are stopped, and an idle state gets its saved draft back.
        if (currentDraftKey == draftKey) {
            controller.pendingJob?.cancel()
            controller.pendingJob = null
            controller.cancel()
            controller.delayJob?.cancel()
            controller.delayJob = null
            if (status == AiStatus.Idle) {
                restoreSavedDraft()
                return
            }
        } else {
            val hasSuggestion = status == AiStatus.Ready && snapshot.suggestion.isNotEmpty()
            val job = generationJob
            if (job != null && job.isActive) {
                // A generation is still running: re-arm its timeout instead of starting another.
                controller.noteKeystroke()
                controller.delayJob?.cancel()
                controller.delayJob = controller.scope.launch { controller.runPendingAfterDelay() }
                return
            }
            controller.restart(!disabledFlag.value)
            if (hasSuggestion) {
                // Marks the controller active when a suggestion was on screen before the restart.
                controller.active = true
            }
        }
    }

    override fun onNewChapter() {
        timerController.restart(!disabledFlag.value)
    }

    /**
     * Clears everything as onUndo does. The timer is restarted only when the current page split
     * allows generating.
     */
    override fun onClose() {
        onUndo()
        if (currentEditor.invoke().buildPageSplit().canGenerate) {
            timerController.restart(!disabledFlag.value)
        }
    }

    /** Cancels the running generation and the controller's jobs; the timer is kept when asked. */
    fun cancelJobs(keepTimeout: Boolean) {
        val job = generationJob
        generationJob = null
        job?.cancel()
        val bookId = currentEditor.invoke().stateView.value.currentBookId
        scope.launch { onDeviceLlm.stopGeneration(bookId) }
        // A cancelled run no longer shows as generating; text that arrived stays.
        stateHolder.state.update { if (it.status == AiStatus.Generating) it.copy(status = AiStatus.Idle) else it }
        val controller = timerController
        controller.pendingJob?.cancel()
        controller.pendingJob = null
        controller.delayJob?.cancel()
        controller.delayJob = null
        // With keepTimeout, controller.cancel() is skipped and only the pending and delay jobs are
        // stopped.
        if (keepTimeout) return
        controller.cancel()
    }

    /** The page text a generation is tied to. */
    fun currentDraftKey(): String = currentEditor.invoke().encodeBookmarkText()

    /** Saves the pending draft text for the open book, if there is one. */
    fun commitPendingDraft() {
        val value = remoteDraft.value ?: return
        val bookId = currentEditor.invoke().stateView.value.currentBookId
        suggestionStore.saveDraftText(bookId, value)
        remoteDraft.value = null
    }

    fun markPrompted() {
        // Only the first call writes. A failed write is ignored, and the in-memory flag stays true
        // for this session.
        if (dismissedFlag.value) return
        dismissedFlag.value = true
        runCatching { store.putString("pelnenex_ai_dismiss_prompted", "1") }
    }

    /**
     * Shows the saved suggestion of the open book, but only when it was saved without a
     * baseline or for the text now on the page.
     */
    fun restoreSavedDraft() {
        if (disabledFlag.value) return
        val bookId = currentEditor.invoke().stateView.value.currentBookId
        val saved = suggestionStore.loadSuggestion(bookId) ?: return
        val baseline = saved.baseline
        // A null baseline means the draft is shown on any page text. Otherwise it must equal the
        // current draft key.
        if (baseline != null && baseline != currentDraftKey()) return
        stateHolder.state.update {
            it.copy(
                status = AiStatus.Ready,
                suggestion = saved.text,
                reasoning = saved.reasoning,
                generationFailed = false,
                draftKey = baseline ?: it.draftKey,
            )
        }
    }

    /** Saves the shown suggestion for the open book. */
    fun persistSuggestion() {
        val snapshot = stateHolder.current()
        val status = snapshot.status
        val suggestion = snapshot.suggestion
        if (status == AiStatus.Ready && suggestion.isNotEmpty()) {
            val bookId = currentEditor.invoke().stateView.value.currentBookId
            suggestionStore.saveSuggestion(bookId, suggestion, snapshot.reasoning, snapshot.draftKey)
        }
    }

    fun setDisabled(disabled: Boolean) {
        disabledFlag.value = disabled
        runCatching { store.putString("pelnenex_ai_disabled", if (disabled) "1" else "0") }
        // Disabling stops every timer and then clears the suggestion through onUndo, including the
        // saved copy.
        if (disabled) {
            val controller = timerController
            controller.pendingJob?.cancel()
            controller.pendingJob = null
            controller.delayJob?.cancel()
            controller.delayJob = null
            controller.cancel()
            onUndo()
        } else if (stateHolder.current().status != AiStatus.Ready) {
            scope.launch { maybeStart(false) }
        }
    }

    /**
     * Starts a generation when allowed: on the on-device model or own endpoint when either is
     * available, otherwise through the cloud account, which may ask for sign-in first.
     */
    fun maybeStart(regenerate: Boolean) {
        // Guard order: disabled, page cannot generate, or already generating. Any of these makes
        // the call a no-op.
        if (disabledFlag.value) return
        val build = currentEditor.invoke()
        val split = build.buildPageSplit()
        val stateView = build.stateView
        if (!split.canGenerate) return
        if (stateHolder.current().status == AiStatus.Generating) return

        // Without an on-device model or own endpoint, the request goes to the cloud account.
        if (!onDeviceLlm.isModelLoaded() && !endpointLlm.isConfigured()) {
            val localOnly = currentEditor.invoke().stateView.value.isLocalOnly()
            if (localOnly && !onDeviceLlm.isModelLoaded() && !endpointLlm.isConfigured()) {
                // In local-only mode a shown suggestion is kept. Only a non-ready state drops to
                // Idle.
                if (stateHolder.current().status != AiStatus.Ready) {
                    stateHolder.state.update { it.copy(status = AiStatus.Idle) }
                }
                return
            }
            // Blocked account: stop all work, clear a non-ready suggestion and its saved copy,
            // then show the paywall.
            if (billingRepo.state.value.isBlocked()) {
                cancelJobs(keepTimeout = false)
                if (stateHolder.current().status != AiStatus.Ready) {
                    stateHolder.state.update { it.copy(status = AiStatus.Idle, suggestion = "") }
                    suggestionStore.clearSuggestion(stateView.value.currentBookId)
                }
                billingRepo.setPaywallVisible(true)
                return
            }
            val bookId = stateView.value.currentBookId
            // The key is captured now, so the result is compared against the page as it was when
            // the request started.
            val draftKey = build.encodeBookmarkText()
            stateHolder.state.update { it.copy(startedAtMillis = nowMillis()) }
            generationJob =
                scope.launch {
                    runCloudReply(this@CompletionViewModel, bookId, split, regenerate, draftKey)
                }
            return
        }

        val snapshot = currentEditor.invoke()
        val bookId = snapshot.stateView.value.currentBookId
        val promptContext =
            PromptContext(
                split.text,
                split.before.map { "${it.title}\n${it.text}" },
                split.after.map { "${it.title}\n${it.text}" },
                split.title,
                snapshot.metadataView.value.inspiration,
                split.newChapter,
                split.textAfter,
            )
        // Status becomes Generating before the job is launched, so a second maybeStart returns at
        // the Generating check above.
        stateHolder.state.update {
            it.copy(
                status = AiStatus.Generating,
                generationFailed = false,
                draftKey = snapshot.encodeBookmarkText(),
                lastError = null,
                startedAtMillis = nowMillis(),
                engine = if (onDeviceLlm.isModelLoaded()) "on-device" else "own-endpoint",
                engineNote = null,
            )
        }
        // Read after the state update, so the engine that runs can differ from the label if the
        // model loads or unloads between the two reads.
        val onDevice = onDeviceLlm.isModelLoaded()
        generationJob =
            scope.launch {
                runModelReply(onDevice, this@CompletionViewModel, promptContext)
            }
    }

    /** Whether the panel shows the suggestion's reasoning. */
    val reasoningExpanded = MutableStateFlow(false)

    /** The AI panel's state: [ui] with the reasoning toggle, the writing pause and the engine. */
    val state: StateFlow<AiUiState> by lazy {
        combine(ui, reasoningExpanded, timerController.pauseEndMillis, onDeviceLlm.uiState, endpointLlm.configState) { ui, expanded, pauseEnd, _, _ ->
            val local = onDeviceLlm.isModelLoaded() || endpointLlm.isConfigured()
            ui.copy(
                reasoningExpanded = expanded,
                pauseEndMillis = pauseEnd,
                runsLocally = local,
                encryptionBlocked = !local && currentEditor().stateView.value.isLocalOnly(),
            )
        }.stateIn(scope, SharingStarted.Eagerly, ui.value)
    }

    fun toggleReasoningExpanded() = reasoningExpanded.update { !it }

    /** REGENERATE and RETRY: a new continuation in place of the one shown. */
    fun regenerate() = retry()

    fun requestStart() = regenerate()

    fun setEnabled(enabled: Boolean) = setDisabled(!enabled)

    /** DISMISS: drops this suggestion; the turn-off question isn't asked again. */
    fun dismiss() {
        markPrompted()
        onUndo()
    }

    /** STOP: cancels the continuation being generated (and its server job); text that arrived stays. */
    fun stop() {
        val bookId = currentEditor().stateView.value.currentBookId
        cancelJobs(keepTimeout = false)
        scope.launch { tracker.cancelJob(bookId) }
        stateHolder.state.update {
            if (it.suggestion.isNotEmpty()) it.copy(status = AiStatus.Ready, generationFailed = true) else it.copy(status = AiStatus.Idle)
        }
    }

    /** Keeps the continuation made on another device as this book's suggestion. */
    fun acceptRemoteContinuation() {
        val text = remoteDraft.value ?: return
        suggestionStore.acknowledge(currentEditor().stateView.value.currentBookId, text)
        commitPendingDraft()
        restoreSavedDraft()
    }

    /** Drops the continuation made on another device; it isn't offered again. */
    fun dismissRemoteContinuation() {
        val text = remoteDraft.value ?: return
        suggestionStore.acknowledge(currentEditor().stateView.value.currentBookId, text)
        remoteDraft.value = null
    }

    /**
     * Picks up the open book's server job again, when one was still running as the app closed;
     * skipped while the AI is off, generating, or showing a finished suggestion.
     */
    fun resumePendingJob() {
        if (disabledFlag.value || stateHolder.current().status.let { it == AiStatus.Generating || it == AiStatus.Ready }) return
        val bookId = currentEditor().stateView.value.currentBookId
        val draftKey = currentDraftKey()
        generationJob = scope.launch { if (tracker.resumePendingJob(bookId, draftKey)) persistSuggestion() }
    }

    /** The writer changed the text: the writing pause starts over. */
    override fun onTextChanged() = onRedo()
}
