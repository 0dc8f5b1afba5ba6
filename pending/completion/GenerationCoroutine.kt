/*
 * Runs one coroutine body chosen by index: index 1 looks up a route for the configured model name
 * and starts a generation on it, index 4 refreshes the quota, and every other index calls the view
 * model's summon.
 */
package completion

import generation.GenerationStatus
import kotlinx.coroutines.flow.update
import models.modelId

/**
 * Coroutine bodies launched by [CompletionViewModel]; [index] selects which one runs.
 * Index 1 starts a generation directly when not paused and not already ready.
 */
class GenerationCoroutine(
    private val viewModel: CompletionViewModel,
    private val index: Int,
) {
    suspend fun run() {
        when (index) {
            0 -> viewModel.summon(false)
            1 -> {
                if (!viewModel.paused.value && viewModel.store.current().status != GenerationStatus.Ready) {
                    val generator = viewModel.generator
                    val modelName = viewModel.settings().llm.state.value.modelName
                    val route = generator.routes.resolver.resolve(modelId(modelName))
                    // When the model name resolves to no route, nothing changes and no generation
                    // starts.
                    if (route != null) {
                        generator.activeRoute = route
                        // The active route and the Generating status reach the store before
                        // generate is called.
                        generator.store.state.update {
                            it.copy(status = GenerationStatus.Generating, route = route)
                        }
                        generator.generate(modelName, route)
                    }
                }
            }
            2 -> viewModel.summon(false)
            3 -> viewModel.summon(false)
            4 -> viewModel.quota.refresh()
            // Only index 5 passes true to summon.
            5 -> viewModel.summon(true)
            else -> viewModel.summon(false)
        }
    }
}
