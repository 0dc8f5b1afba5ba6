/*
 * Keeps the menu's open flag and wires every entry through RetryAction. Each RetryAction is given
 * the flag and a distinct index: 0 for the icon that opens the menu, 1 to 6 for the entries.
 * MenuEntry turns each into a tagged DropdownMenuItem, greyed and inert when disabled. The offline
 * and connecting inputs decide which single sign-in entry appears.
 */
package app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import app.theme.AppPalette

/**
 * The header's menu: chapters, books, account, settings, and log in (while offline) or log out.
 * Each entry closes the menu before it runs (RetryAction).
 */
@Composable
fun HeaderMenu(
    isOffline: Boolean,
    isConnecting: Boolean,
    accountLabel: String?,
    onOpenChapters: () -> Unit,
    onOpenBooks: () -> Unit,
    onOpenAccount: () -> Unit,
    onOpenSettings: () -> Unit,
    onLogin: () -> Unit,
    onLogout: () -> Unit,
) {
    val open = remember { mutableStateOf(false) }
    Box {
        val openMenu = RetryAction({ open.value = true }, open, 0)
        Box(
            Modifier
                .size(40.dp)
                .testTag("header-menu")
                .semantics { contentDescription = "Menu" }
                .clickable { openMenu.invoke() },
            contentAlignment = Alignment.Center,
        ) {
            Text("≡", color = AppPalette.text, style = MaterialTheme.typography.labelLarge)
        }
        // A tap outside the menu or a back press closes it without running any entry.
        DropdownMenu(open.value, { open.value = false }, Modifier.background(AppPalette.panel)) {
            MenuEntry("CHAPTERS", "menu-chapters", RetryAction(onOpenChapters, open, 1))
            MenuEntry("BOOKS", "menu-books", RetryAction(onOpenBooks, open, 2))
            // When the account label is known it follows a middle dot, for example ACCOUNT ·
            // reader.
            MenuEntry(if (accountLabel != null) "ACCOUNT · $accountLabel" else "ACCOUNT", "menu-account", RetryAction(onOpenAccount, open, 3))
            MenuEntry("SETTINGS", "menu-settings", RetryAction(onOpenSettings, open, 4))
            // Offline shows exactly one of two entries: LOG IN, or CONNECTING… disabled while a
            // connection is under way. Online shows only LOG OUT.
            if (isOffline) {
                MenuEntry(if (isConnecting) "CONNECTING…" else "LOG IN", "menu-login", RetryAction(onLogin, open, 5), !isConnecting)
            } else {
                MenuEntry("LOG OUT", "menu-logout", RetryAction(onLogout, open, 6))
            }
        }
    }
}

@Composable
private fun MenuEntry(label: String, tag: String, action: Function0<*>, enabled: Boolean = true) {
    DropdownMenuItem(
        text = { Text(label, color = if (enabled) AppPalette.text else AppPalette.TextDisabled, style = MaterialTheme.typography.labelLarge) },
        onClick = { action.invoke() },
        modifier = Modifier.testTag(tag),
        enabled = enabled,
    )
}
