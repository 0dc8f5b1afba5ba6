/*
 * Renders the own-endpoint text-generation settings as one column: an on/off toggle, the provider
 * presets, a warning for hosted providers, base URL and API key fields, a connection test, the
 * last probe error and the model list. Each recomposition reads the current config and probe
 * result. A user action only calls a repository setter or, for the test, launches testConnection
 * in the caller's scope, so the display changes only when new config or Probe values are passed
 * back in.
 */
package app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import app.llm.EndpointLlmConfig
import app.llm.LlmProvider
import app.llm.EndpointLlmRepository
import app.llm.Probe
import app.theme.AppPalette
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Settings for generating text with a model at an endpoint the user chooses.
@Composable
fun LlmSettingsSection(
    config: EndpointLlmConfig,
    viewModel: EndpointLlmRepository,
    connectionState: Probe,
    scope: CoroutineScope,
) {
    LlmSection {
        val enabled = config.enabled
        val model = config.model
        val provider = config.preset
        val error = connectionState.error
        val models = connectionState.models

        MaterialSectionText(
            "Streams straight from this device to the endpoint you choose. " +
                "The PelneNex server is never involved, so generation is free " +
                "and works on encrypted books.",
        )

        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            val status = if (enabled) "ENABLED" else "DISABLED"
            // The click negates config.enabled as it reads when the click fires; the selected flag
            // mirrors the same value as the label.
            SettingsButton(
                status,
                { viewModel.setEnabled(!config.enabled) },
                Modifier.testTag("llm-enable"),
                selected = enabled,
            )
        }

        MaterialSectionText("BACKEND")

        // One row per LlmProvider entry, in declaration order. The row equal to config.preset is
        // marked, and tapping any row passes that provider to selectPreset.
        for (option in LlmProvider.entries) {
            val isSelected = option == provider
            ProviderRow(option, isSelected) {
                viewModel.selectPreset(option)
            }
        }

        // Providers that send the text off the device get a warning.
        if (provider.isHostedProvider) {
            Text(
                "Selecting ${provider.displayName} sends your text to " +
                    "${provider.displayName}. It does not go through PelneNex, " +
                    "but it does leave this device.",
                color = AppPalette.subtle,
                style = MaterialTheme.typography.labelLarge,
            )
        }

        MaterialSectionText("BASE URL")

        // Each edit calls setBaseUrl at once. The field shows config.baseUrl, so it reflects
        // whatever the repository stores, and the provider's hint appears only while the field is
        // empty.
        BorderedTextField(
            text = config.baseUrl,
            setText = { endpoint -> viewModel.setBaseUrl(endpoint) },
            placeholder = provider.baseUrlHint,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
        )

        MaterialSectionText("API KEY (blank for a local server)")

        // Entered masked; each edit calls setToken.
        BorderedTextField(
            text = config.apiKey,
            setText = { token -> viewModel.setToken(token) },
            placeholder = "sk-\u2026",
            secret = true,
        )

        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // testConnection suspends, so it runs in the passed scope, and each tap starts a
            // separate coroutine.
            SettingsButton("TEST CONNECTION", { scope.launch { viewModel.testConnection() } })
        }

        // An empty error string hides the message.
        if (error.length > 0) {
            Text(
                error,
                color = AppPalette.subtle,
                style = MaterialTheme.typography.labelLarge,
            )
        }

        // Models are listed only after a successful probe. Otherwise a saved model name is shown
        // as plain text with no choices, so a failed probe with model x shows "MODEL: x".
        if (connectionState.ok) {
            MaterialSectionText("MODEL")

            if (models.isEmpty()) {
                MaterialSectionText(
                    "(the endpoint answered but listed no models)",
                )
            }

            for (option in models) {
                // Rows are matched by id against the saved model, so no row is marked when the
                // saved model is not in the list.
                val isSelected = option.id == model
                ModelRow(option.label, isSelected) {
                    viewModel.selectModel(option)
                }
            }
        } else if (model.length > 0) {
            MaterialSectionText(
                "MODEL: $model",
            )
        }
    }
}

/** The own-endpoint block: its rows one under another. */
@Composable
private fun LlmSection(content: @Composable ColumnScope.() -> Unit) =
    Column(Modifier.fillMaxWidth().testTag("llm-settings"), verticalArrangement = Arrangement.spacedBy(8.dp), content = content)

/** One preset: its name, and the base URL it starts from. */
@Composable
private fun ProviderRow(provider: LlmProvider, selected: Boolean, onClick: () -> Unit) =
    RevisionRow(provider.displayName, provider.defaultBaseUrl.ifEmpty { provider.baseUrlHint }, selected, onClick)

/** One model the endpoint listed. */
@Composable
private fun ModelRow(name: String, selected: Boolean, onClick: () -> Unit) = SettingsButton(name, onClick, Modifier.fillMaxWidth(), selected)
