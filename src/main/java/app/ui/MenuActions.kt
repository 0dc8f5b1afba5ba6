/*
 * Hides a menu, then runs its action; its functions belong to the shared JVM facade VaultScreens.
 */
@file:JvmName("VaultScreens")
@file:JvmMultifileClass

package app.ui

import androidx.compose.runtime.MutableState

/** Closes the menu whose flag is [menuOpen], then runs [action]. */
fun dismissMenu(menuOpen: MutableState<Boolean>, action: () -> Unit) {
    menuOpen.value = false
    action()
}
