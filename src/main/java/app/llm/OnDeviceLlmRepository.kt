/*
 * Tracks the on-device model catalog, the models on the device, downloads in progress, the loaded
 * model and the last error in one state flow, and forwards each action to the native engine.
 * Engine calls run on Dispatchers.IO. Every change goes through state.update, so concurrent
 * progress callbacks and user actions do not overwrite each other. refresh is the full resync: the
 * catalog from the API, the local ids from the engine, then the loaded id. generateText works only
 * after loadModel has succeeded, and downloadModel adds a model to localIds only once its download
 * returns.
 */
package app.llm

import app.drive.OnDeviceLlm
import app.drive.PreferenceStore
import data.ApiClient
import app.http.EmptyParams
import io.ktor.client.call.body
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

/**
 * Holds the state of the on-device models and drives the engine's
 * downloads, loads and text generation.
 */
class OnDeviceLlmRepository(
    private val api: ApiClient,
    private val llmEngine: OnDeviceLlm,
    private val store: PreferenceStore,
) {
    /**
     * An empty `loadedModelId` means no model is loaded, and a missing stored token becomes "".
     */
    private val state = MutableStateFlow(
        LocalModelState(
            models = emptyList(),
            localIds = emptySet(),
            downloads = emptyMap(),
            loadedModelId = "",
            token = store.getString("pelnenex_hf_token") ?: "",
            error = "",
        ),
    )

    /** Read-only view of [state]. */
    val uiState: StateFlow<LocalModelState> = state.asStateFlow()

    /** Whether a model is recorded as loaded. */
    fun isModelLoaded(): Boolean = state.value.loadedModelId.isNotEmpty()

    /** Generates a full text from a prompt. */
    suspend fun generateText(prompt: String, onPartial: ((String) -> Unit)? = null): String {
        // Throws IllegalStateException before calling the engine when the loaded id is empty.
        check(isModelLoaded()) { "no model loaded" }
        // The engine call runs on the IO dispatcher, and onPartial is handed to the engine
        // unchanged.
        val text = withContext(Dispatchers.IO) {
            llmEngine.generateResponse(prompt, onPartial)
        }
        // A blank reply is reported as an error instead of being returned.
        if (text.isBlank()) {
            throw IllegalStateException(
                "The on-device model returned no text. It may be out of context room ${"\u2014"} " +
                    "try unloading and reloading the model."
            )
        }
        return text
    }

    /** Loads the model catalog from the API. */
    suspend fun fetchCatalog() {
        // On failure the previous catalog stays in state unchanged.
        runCatching {
            // A body that does not decode as CatalogResponse makes body() throw, and that failure
            // is dropped like any other.
            api.sendRequest("/api/models/local-llm/catalog", EmptyParams)
                .body<CatalogResponse>()
        }.onSuccess { catalog ->
            state.update { it.copy(models = catalog.models) }
        }
    }

    /** Reads the ids of the models already on the device. */
    suspend fun fetchLocalModels() {
        // On failure the previous local ids stay in state unchanged.
        runCatching {
            withContext(Dispatchers.IO) {
                llmEngine.scanModels()
            }
        }.onSuccess { ids ->
            state.update { it.copy(localIds = ids.toSet()) }
        }
    }

    /**
     * Reloads the catalog and the local models, then reads the model the
     * engine has loaded.
     */
    suspend fun refresh() {
        // The catalog and the local scan run one after the other, so the loaded id is read only
        // after both have finished or failed.
        fetchCatalog()
        fetchLocalModels()
        // A failure or null result becomes "", which means no model is loaded.
        val loaded = runCatching { llmEngine.getLoadedModel() }.getOrNull().orEmpty()
        state.update { it.copy(loadedModelId = loaded) }
    }

    /** Cancels an in-flight download by stopping its engine download. */
    suspend fun cancelDownload(model: OnDeviceModel) {
        // Drop the progress entry immediately so the UI updates at once.
        state.update { it.copy(downloads = it.downloads - model.modelId) }
        runCatching {
            // Only the engine's active download is interrupted. Any other model just loses its
            // progress entry, and errors from the engine are ignored.
            if (model.modelId == llmEngine.getActiveModel()) {
                // The flag is set before the connection is closed, so downloadModel's catch
                // already sees it when the resulting error arrives.
                llmEngine.cancelRequested = true
                llmEngine.activeConnection?.disconnect()
            }
        }
    }

    /** Deletes a model from the device. */
    suspend fun deleteModel(model: OnDeviceModel) {
        // Errors from the engine delete are dropped.
        runCatching {
            withContext(Dispatchers.IO) {
                llmEngine.deleteModel(model.modelId)
            }
        }
        // Applied whether or not the engine delete succeeded. Deleting the loaded model also
        // clears the loaded id.
        state.update {
            it.copy(
                localIds = it.localIds - model.modelId,
                loadedModelId =
                    if (it.loadedModelId == model.modelId) "" else it.loadedModelId,
            )
        }
    }

    /** Unloads the model from the engine and clears the loaded model id. */
    suspend fun unloadCurrentModel() {
        runCatching {
            withContext(Dispatchers.IO) {
                llmEngine.unloadModel()
            }
        }
        // Cleared even if the engine's unload threw.
        state.update { it.copy(loadedModelId = "") }
    }

    /** Loads a single model into the native engine. */
    suspend fun loadModel(model: OnDeviceModel) {
        // defaultConfig comes from the catalog entry, and its sampling values reach the engine
        // unchanged.
        val config = model.defaultConfig
        // Only the first comma-separated entry counts, and only an exact "cpu" selects the CPU.
        // For example, "cpu, gpu" gives "cpu", while "gpu,cpu", "CPU" or an empty string give
        // "gpu".
        val accelerator = config.accelerators
            .split(",")
            .firstOrNull()
            ?.trim()
            .let { if (it == "cpu") "cpu" else "gpu" }
        val modelConfig = ModelConfig(
            maxTokens = config.maxTokens,
            topK = config.topK,
            topP = config.topP,
            temperature = config.temperature,
            accelerator = accelerator,
        )
        try {
            withContext(Dispatchers.IO) {
                llmEngine.loadModel(model.modelId, modelConfig)
            }
            // An earlier error is cleared only when loading succeeds.
            state.update { it.copy(loadedModelId = model.modelId, error = "") }
        } catch (error: Exception) {
            // On failure the previously loaded id is kept and only the error is set.
            state.update { it.copy(error = error.message ?: "The model could not be loaded.") }
        }
    }

    /** Downloads a model to the device, tracking its progress. */
    suspend fun downloadModel(model: OnDeviceModel) {
        // The stored token is sent only for gated models, and an empty token is passed as null.
        val token = if (model.gated) state.value.token.ifEmpty { null } else null
        // A zero-byte entry is added before the engine starts, so the download shows at once, and
        // any earlier error is cleared.
        state.update {
            it.copy(
                downloads = it.downloads + (model.modelId to DownloadProgress(0, model.sizeLabel)),
                error = "",
            )
        }
        try {
            withContext(Dispatchers.IO) {
                llmEngine.downloadModel(
                    model.modelId,
                    model.downloadUrl,
                    { downloaded ->
                        state.update {
                            it.copy(
                                downloads = it.downloads +
                                    (model.modelId to DownloadProgress(downloaded, model.sizeLabel)),
                            )
                        }
                    },
                    token,
                )
            }
            // Only a download that returns without throwing marks the model as on the device.
            state.update { it.copy(localIds = it.localIds + model.modelId) }
        } catch (error: Exception) {
            // A cancelled download ends with the closed connection's error, which is not shown.
            if (!llmEngine.cancelRequested) state.update { it.copy(error = error.message ?: "The download failed.") }
        } finally {
            // Runs on success, failure and cancellation, so `downloads` only ever holds models
            // whose download is still in progress.
            state.update { it.copy(downloads = it.downloads - model.modelId) }
        }
    }

    /** Keeps the token sent with gated downloads (`pelnenex_hf_token`). */
    fun setToken(token: String) {
        // The same trimmed value is saved and kept in state, so surrounding spaces are never
        // stored.
        store.putString("pelnenex_hf_token", token.trim())
        state.update { it.copy(token = token.trim()) }
    }

    /** Stops the on-device reply being generated; the engine runs one at a time, whichever book asked. */
    suspend fun stopGeneration(bookId: String) {
        llmEngine.stopGeneration()
    }
}
