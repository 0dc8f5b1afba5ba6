/*
 * Lays out the scrollable language-model settings panel. It shows an optional notice box, then the
 * Claude and Codex setup sections, each drawn only when its state has loaded and reports it is
 * available. After those come the on-device model section and the endpoint settings section. Each
 * section gets the current value of its state and the scope it needs to act. The setup sections
 * also get their view models, and the model sections get their repositories.
 */
package app.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import app.llm.EndpointLlmConfig
import app.llm.EndpointLlmRepository
import app.llm.Probe
import app.llm.LocalModelState
import app.llm.OnDeviceLlmRepository
import app.setup.ClaudeUiState
import app.setup.CodexUiState
import app.setup.SetupViewModel
import app.theme.AppPalette
import kotlinx.coroutines.CoroutineScope

/**
 * Both setup view models share the type SetupViewModel. The first goes only to the Claude section
 * and the second only to the Codex section.
 */
@Composable
fun ColumnScope.LlmPanelContent(
    notice: String,
    claudeSetup: SetupViewModel,
    scope: CoroutineScope,
    codexSetup: SetupViewModel,
    onDeviceLlmRepository: OnDeviceLlmRepository,
    endpointLlmRepository: EndpointLlmRepository,
    claudeState: State<ClaudeUiState>,
    codexState: State<CodexUiState>,
    localModelState: State<LocalModelState>,
    endpointConfig: State<EndpointLlmConfig>,
    endpointProbe: State<Probe>,
) {
    // imePadding comes after verticalScroll, so the keyboard's space is added inside the scrolled
    // column. This lets the lower fields scroll above the keyboard.
    Column(
        modifier = Modifier.testTag("llm-panel").fillMaxWidth().verticalScroll(rememberScrollState())
            .imePadding().padding(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // An empty notice draws nothing, not even an empty bordered box.
        if (notice.isNotEmpty()) {
            Text(
                text = notice,
                modifier = Modifier.border(1.dp, AppPalette.border).padding(10.dp),
                color = AppPalette.text,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // The section needs both flags. If either is false, neither the section nor its rule is
        // drawn.
        if (claudeState.value.loaded && claudeState.value.available) {
            ClaudeSetupSection(claudeSetup, claudeState.value, scope)
            HorizontalRule()
        }
        // Same rule as for Claude: loaded and available, or nothing.
        if (codexState.value.loaded && codexState.value.available) {
            CodexSetupSection(codexSetup, codexState.value, scope)
            HorizontalRule()
        }
        // On-device model and endpoint settings are always shown, whatever the setup states. Reading each
        // .value here makes the panel recompose when that state changes.
        LocalModelSection(onDeviceLlmRepository, localModelState.value, scope)
        // This rule is always drawn, because both sections around it are always shown.
        HorizontalRule()
        // The endpoint section gets the current config and the latest probe result, next to the
        // repository that changes them.
        LlmSettingsSection(endpointConfig.value, endpointLlmRepository, endpointProbe.value, scope)
    }
}
