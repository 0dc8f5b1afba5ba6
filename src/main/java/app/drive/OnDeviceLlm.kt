/*
 * Manages model files under filesDir/models and the one MediaPipe engine loaded from them.
 * loadModel builds an engine from the file fileOf names, swaps it in and records the session
 * options and token limit; unloadModel closes and clears all of it. Deleting and resetting both go
 * through unloadModel, and the two synchronized methods share the instance lock, so a load and an
 * unload never interleave.
 */
package app.drive

import android.content.Context
import app.llm.ModelConfig
import com.google.mediapipe.tasks.genai.llminference.LlmInference
import com.google.mediapipe.tasks.genai.llminference.LlmInferenceSession
import java.io.File
import java.net.HttpURLConnection
import java.net.URLDecoder
import java.net.URLEncoder

/**
 * The on-device model engine: model files in the app's models directory, one model loaded into
 * MediaPipe's LLM inference at a time. Downloading and generating live in [download] and
 * [generate]. A model id is stored as its URL-encoded name plus [SUFFIX], so ids map to files both
 * ways.
 */
class OnDeviceLlm(private val context: Context) {
    /** The loaded model, its session options and token budget; null and 0 when none is loaded. */
    var llm: LlmInference? = null
    var options: LlmInferenceSession.LlmInferenceSessionOptions? = null
    var session: LlmInferenceSession? = null
    var maxTokens = 0
    /**
     * Set only by loadModel and cleared only by unloadModel; activeFileName and deleteModel
     * compare against it.
     */
    private var loadedModelId: String? = null

    /** The file being downloaded, its connection, and the flag that cancels it. */
    @Volatile var downloadingFile: String? = null
    @Volatile var cancelRequested = false
    @Volatile var activeConnection: HttpURLConnection? = null

    /**
     * mkdirs runs on every call and its result is ignored, so an existing directory is fine and
     * every list, read or delete finds it in place.
     */
    fun modelsDir(): File = File(context.filesDir, "models").apply { mkdirs() }

    /**
     * The same directory as modelsDir.
     */
    val draftDir: File get() = modelsDir()

    /** File name of the loaded model, or null. */
    val activeFileName: String? get() = loadedModelId?.let(::fileOf)

    fun resetActiveFile() = unloadModel()

    /**
     * For example, id gemma 2b/it becomes gemma+2b%2Fit.task, so the file name holds no slash.
     */
    private fun fileOf(modelId: String) = URLEncoder.encode(modelId, "UTF-8") + SUFFIX

    /**
     * Reverses fileOf: gemma+2b%2Fit.task decodes back to gemma 2b/it.
     */
    private fun idOf(fileName: String) = URLDecoder.decode(fileName.removeSuffix(SUFFIX), "UTF-8")

    /** Ids of the models whose files are complete on the device. */
    fun scanModels(): List<String> =
        modelsDir().listFiles().orEmpty().filter { it.isFile && it.name.endsWith(SUFFIX) }.map { idOf(it.name) }

    fun getLoadedModel(): String? = loadedModelId

    /** Id of the model being downloaded, or null. */
    fun getActiveModel(): String? = downloadingFile?.let(::idOf)

    @Synchronized
    fun loadModel(modelId: String, config: ModelConfig) {
        // Only the exact string cpu selects the CPU; any other accelerator value, including CPU in
        // capitals, selects the GPU.
        val backend = if (config.accelerator == "cpu") LlmInference.Backend.CPU else LlmInference.Backend.GPU
        // Created before the loaded model goes, so a model that fails to load leaves the old one.
        val created = LlmInference.createFromOptions(
            context,
            LlmInference.LlmInferenceOptions.builder()
                .setModelPath(File(modelsDir(), fileOf(modelId)).path)
                .setMaxTokens(config.maxTokens)
                .setPreferredBackend(backend)
                .build(),
        )
        unloadModel()
        llm = created
        // The fields are set only after unloadModel, which would otherwise clear them again.
        options = LlmInferenceSession.LlmInferenceSessionOptions.builder()
            .setTopK(config.topK).setTopP(config.topP).setTemperature(config.temperature).build()
        maxTokens = config.maxTokens
        loadedModelId = modelId
    }

    @Synchronized
    fun unloadModel() {
        // A failing session close is swallowed, so the engine itself still gets closed.
        session?.let { runCatching { it.close() } }
        llm?.close()
        session = null
        llm = null
        options = null
        maxTokens = 0
        loadedModelId = null
    }

    /** Deletes the model's file, unloading it first when it is the loaded one. */
    fun deleteModel(modelId: String) {
        // Unloading first means the engine is closed before its file is deleted.
        if (loadedModelId == modelId) unloadModel()
        File(modelsDir(), fileOf(modelId)).delete()
    }

    /** Downloads [modelId] from [url]; [onProgress] gets the bytes written so far. */
    suspend fun downloadModel(modelId: String, url: String, onProgress: (Long) -> Unit, token: String?) =
        download(fileOf(modelId), url, token) { written, _ -> onProgress(written) }

    /**
     * onPartial may be null; each partial text is then dropped.
     */
    suspend fun generateResponse(prompt: String, onPartial: ((String) -> Unit)?): String =
        generate(prompt) { onPartial?.invoke(it) }

    /** Stops the reply being generated; [generate] then returns the text so far. */
    fun stopGeneration() {
        // Any exception from the cancel call is swallowed.
        session?.let { runCatching { it.cancelGenerateResponseAsync() } }
    }

    private companion object {
        /**
         * Every model file ends in this; scanModels skips every other file.
         */
        const val SUFFIX = ".task"
    }
}
