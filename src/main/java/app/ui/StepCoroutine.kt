package app.ui

import app.llm.OnDeviceLlmRepository
import app.llm.OnDeviceModel

/** Runs one model operation on [target]; [step] selects which one. */
class StepCoroutine(private val step: Int, private val service: OnDeviceLlmRepository, private val target: OnDeviceModel) {
    suspend fun run(): Unit {
        // Step 0 downloads, 1 cancels the download and 2 loads; any other value, negatives
        // included, deletes the model.
        when (step) {
            0 -> service.downloadModel(target)
            1 -> service.cancelDownload(target)
            2 -> service.loadModel(target)
            else -> service.deleteModel(target)
        }
    }
}
