package app.ui

import androidx.compose.runtime.MutableState

/**
 * "I'VE SAVED THESE" on the new recovery codes: forgets the codes and the passphrase form and goes
 * back to the main settings tab. The states are FolderOrCodesPanel's, in its order.
 */
class CodesSavedAction(
    private val codes: MutableState<*>,
    private val tab: MutableState<*>,
    private val firstInput: MutableState<*>,
    private val secondInput: MutableState<*>,
    private val thirdInput: MutableState<*>,
    private val pending: MutableState<*>,
    private val confirmText: MutableState<*>,
    private val statusText: MutableState<*>,
) : () -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        (codes as MutableState<List<String>>).value = emptyList()
        for (text in listOf(firstInput, secondInput, thirdInput, pending, confirmText)) (text as MutableState<String>).value = ""
        (statusText as MutableState<String?>).value = null
        (tab as MutableState<SettingsPage>).value = SettingsPage.Main
    }
}
