package graph

import app.auth.AuthRepository
import app.billing.BillingRepository
import app.editor.BookEditor
import app.llm.OnDeviceLlmRepository
import app.llm.EndpointLlmRepository
import app.sync.BookSyncService
import app.theme.AppTheme
import app.vault.VaultBooks
import app.vault.VaultRepository
import completion.CompletionViewModel
import completion.StateSlot
import data.ApiClient
import folder.FolderPickRequest

/** The app's parts as AppComponent.createGraph joins them; the root screen reads them from here. */
class AppGraph(
    val auth: AuthRepository,
    val vault: VaultRepository,
    val vaultSync: VaultBooks,
    val billing: BillingRepository,
    val cloud: BookSyncService,
    val ai: CompletionViewModel,
    val llm: EndpointLlmRepository,
    val llmModels: OnDeviceLlmRepository,
    val editor: BookEditor,
    val folderSyncs: List<folder.BookSyncService>,
    val folderPick: StateSlot<FolderPickRequest?>,
    val theme: AppTheme,
    val api: ApiClient,
)
