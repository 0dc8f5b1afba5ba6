/*
 * Draws a full-screen overlay with a centred, scrollable panel that shows one vault step, picked
 * by the value of screenState. The caller owns all the MutableStates. Each form reads their
 * current values and gets callbacks that write back into them. Each callback is wrapped in
 * remember, keyed on the scope, viewModel or navigator it captures, so it survives recomposition
 * and is rebuilt only when those inputs change. The submit and step-switch actions receive
 * screenState, so a write to it recomposes the panel into another step.
 */
package app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import security.BiometricUnlock
import app.theme.AppPalette
import app.vault.Progress
import app.vault.VaultRepository
import kotlinx.coroutines.CoroutineScope

/** Overlay that shows the vault setup step held in [screenState]. */
@Composable
fun VaultScreen(
  viewModel: VaultRepository,
  scope: CoroutineScope,
  navigator: BiometricUnlock,
  showBiometric: Boolean,
  screenState: MutableState<VaultStep>,
  titleState: MutableState<String>,
  subtitleState: MutableState<String?>,
  hintState: MutableState<String?>,
  enabledState: MutableState<Boolean>,
  errorState: State<Progress?>,
  itemsState: MutableState<List<String>>,
  labelState: MutableState<String>,
) {
  // imePadding shrinks the overlay by the keyboard insets, which keeps the centred panel above the
  // soft keyboard.
  Box(
    modifier = Modifier.fillMaxSize().background(AppPalette.Overlay).imePadding().testTag("vault-overlay"),
    contentAlignment = Alignment.Center,
  ) {
    // Order matters: widthIn caps the width first and fillMaxWidth then takes 94% of that cap. On
    // a 400 dp screen this gives 376 dp; on a 600 dp screen, 94% of 460 gives 432.4 dp. The
    // background and border are applied before the padding, so the padding falls inside the panel.
    Column(
      modifier = Modifier
        .widthIn(max = 460.dp)
        .fillMaxWidth(0.94f)
        .background(AppPalette.Panel)
        .border(1.dp, AppPalette.Border)
        .verticalScroll(rememberScrollState())
        .padding(horizontal = 22.dp, vertical = 22.dp),
      verticalArrangement = Arrangement.spacedBy(10.dp),
      horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      VaultHeader()
      // Reading screenState.value here subscribes this composable, so each step change swaps the
      // branch shown below the shared header.
      when (screenState.value) {
        // The InputSetter callbacks have no remember keys, so each one is created once and keeps
        // the first state objects it was given.
        VaultStep.Setup -> CreateVaultForm(
          titleState.value,
          subtitleState.value,
          remember { InputSetter(titleState, 15) },
          remember { InputSetter(subtitleState, 13) },
          hintState.value,
          enabledState.value,
          errorState.value,
          remember(viewModel) { VaultRepositoryAction(viewModel, 1) },
          remember(scope, viewModel) {
            // The submit action gets itemsState, which the ShowCodes branch reads, and
            // screenState, so it can change the step.
            VaultFormSubmit(scope, titleState, subtitleState, hintState, enabledState, viewModel, itemsState, labelState, screenState)
          },
        )
        VaultStep.ShowCodes -> VaultPicker(
          itemsState.value,
          remember(navigator) {
            CodesSavedOrSendAction(itemsState, navigator, titleState, subtitleState, labelState, screenState)
          },
        )
        // The biometric option is recomputed on every recomposition. It is true only when the
        // fingerprint check passes and a secure string is stored under that preference key.
        VaultStep.Locked -> VaultUnlockScreen(
          titleState.value,
          remember { InputSetter(titleState, 14) },
          hintState.value,
          enabledState.value,
          errorState.value,
          showBiometric,
          navigator.canUseFingerprint() && navigator.securePrefs.getSecureString("pelnenex_vault_biometric_keys") != null,
          remember(scope, navigator, viewModel) { BiometricKeysAction(scope, navigator, viewModel, hintState) },
          remember { StepSwitchAction(screenState, hintState, 1) },
          remember(viewModel) { VaultRepositoryAction(viewModel, 2) },
          remember(scope, viewModel, navigator) {
            // The argument list differs from the other VaultFormSubmit calls, and overload
            // resolution picks the constructor by type and order.
            VaultFormSubmit(scope, enabledState, hintState, viewModel, titleState, navigator, subtitleState, labelState, screenState)
          },
        )
        VaultStep.Recover -> RegisterVaultForm(
          labelState.value,
          titleState.value,
          subtitleState.value,
          remember { InputSetter(labelState, 16) },
          remember { InputSetter(titleState, 17) },
          remember { InputSetter(subtitleState, 18) },
          hintState.value,
          enabledState.value,
          errorState.value,
          remember { StepSwitchAction(screenState, hintState, 2) },
          remember(scope, viewModel) {
            VaultFormSubmit(scope, labelState, titleState, subtitleState, hintState, enabledState, viewModel, itemsState, screenState, 2)
          },
        )
        // The offer's enabled flag and both callbacks share enabledState and screenState with the
        // earlier branches.
        VaultStep.OfferBiometric -> BiometricOffer(
          enabledState.value,
          remember(viewModel, scope, navigator) {
            LinkOrBiometricAction(viewModel, scope, screenState, enabledState, navigator)
          },
          remember(navigator) { BiometricOffAction(navigator, screenState, 1) },
        )
      }
    }
  }
}
