/*
 * Draws the on-device model list. LocalModelSection reads the repository's catalog state and makes
 * one ModelDownloadCard per model. Each card decides which buttons to show from three things:
 * whether a download is running, whether the file is on the device and whether the model is
 * loaded. The cards keep no state of their own; every button only launches repository work in the
 * caller's scope, and the cards redraw when LocalModelState changes.
 */
package app.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import app.llm.DownloadProgress
import app.llm.OnDeviceLlmRepository
import app.llm.LocalModelState
import app.llm.OnDeviceModel
import app.llm.sizeLabel
import app.theme.AppPalette
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The on-device models of the LLM dialog: a card for each catalog model, the Hugging Face token
 * for gated ones and the last error. The catalog and the files on the device are read when it
 * first shows.
 */
@Composable
fun LocalModelSection(llm: OnDeviceLlmRepository, state: LocalModelState, scope: CoroutineScope) {
    // Keyed on llm, so refresh runs when the section first composes and again only if a different
    // repository instance is passed, not on every recomposition.
    LaunchedEffect(llm) { llm.refresh() }
    Column(Modifier.fillMaxWidth().testTag("local-models"), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        MaterialSectionText("ON-DEVICE MODEL")
        Caption("Runs on this device: nothing leaves it, and it works on encrypted books.")
        for (model in state.models) {
            // step(n) returns a click handler that launches StepCoroutine(n, llm, model) in scope.
            // The indices passed below tie 0 to download, 1 to cancel, 2 to load and 3 to delete.
            // The trailing Unit makes the handler return Unit instead of the Job from launch.
            val step = { n: Int -> { scope.launch { StepCoroutine(n, llm, model).run() }; Unit } }
            // Arguments follow the card's parameter order. progress is this model's entry in
            // state.downloads, and needsToken is true only for a gated model while the token is
            // empty. UNLOAD skips StepCoroutine and calls unloadCurrentModel, which takes no
            // model, rather than acting on this card's model.
            ModelDownloadCard(
                model, model.modelId in state.localIds, model.modelId == state.loadedModelId,
                state.downloads[model.modelId], model.gated && state.token.isEmpty(),
                step(0), step(1), step(2), { scope.launch { llm.unloadCurrentModel() }; Unit }, step(3),
            )
        }
        // The token field appears only when at least one catalog model is gated. With an empty
        // catalog, neither cards nor field are drawn.
        if (state.models.any { it.gated }) {
            MaterialSectionText("HUGGING FACE TOKEN (gated models)")
            // Each edit goes straight to setToken. The field shows state.token, so it displays
            // whatever the repository state holds after the edit.
            BorderedTextField(state.token, llm::setToken, "hf_\u2026", secret = true)
        }
        if (state.error.isNotEmpty()) ErrorLabel(state.error)
    }
}

/**
 * One catalog model: its name and size, then DOWNLOAD, the progress with CANCEL, or LOAD/UNLOAD
 * and DELETE once its file is on the device. A gated model without a token can't be downloaded.
 */
@Composable
fun ModelDownloadCard(
    model: OnDeviceModel,
    isLocal: Boolean,
    isLoaded: Boolean,
    progress: DownloadProgress?,
    needsToken: Boolean,
    onDownload: () -> Unit,
    onCancel: () -> Unit,
    onLoad: () -> Unit,
    onUnload: () -> Unit,
    onDelete: () -> Unit,
) {
    // Only the loaded model gets the accent border. The test tag carries the model id, so each
    // card can be found on its own.
    Column(
        Modifier.fillMaxWidth().border(1.dp, if (isLoaded) AppPalette.accent else AppPalette.border).padding(10.dp).testTag("model-${model.modelId}"),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // An empty name falls back to the model id.
        Text(model.name.ifEmpty { model.modelId }, color = AppPalette.text, style = MaterialTheme.typography.labelLarge)
        // Empty parts are dropped before joining, so a model with no license shows only its size
        // and no separator. If both are empty, the caption is empty.
        Caption(listOf(model.sizeLabel, model.license).filter { it.isNotEmpty() }.joinToString(" \u00b7 "))
        if (model.description.isNotEmpty()) Caption(model.description)
        // The branches are checked in order. A running download wins even when the file is already
        // local; then a missing file offers DOWNLOAD; and only a local file with no download
        // offers LOAD or UNLOAD and DELETE.
        when {
            progress != null -> {
                Notice("Downloading ${progress.label}")
                SettingsButton("CANCEL", onCancel)
            }
            !isLocal -> {
                if (needsToken) Notice("Gated model: enter your Hugging Face token below.", AppPalette.warning)
                // DOWNLOAD stays visible but disabled while a token is needed, next to the warning
                // above.
                BorderedButton("DOWNLOAD", onDownload, enabled = !needsToken)
            }
            else -> Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                if (isLoaded) SettingsButton("UNLOAD", onUnload, selected = true) else SettingsButton("LOAD", onLoad)
                SettingsButton("DELETE", onDelete)
            }
        }
    }
}
