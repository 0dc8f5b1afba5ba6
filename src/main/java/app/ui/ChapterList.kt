package app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import app.editor.BookEditor
import app.editor.ChapterActions
import app.editor.EditorUiState
import app.theme.AppPalette
import core.model.ChapterSlot

/** The open book's chapters: open, add, leave and delete them. */
@Composable
fun ChapterList(store: BookEditor) {
    val ui by store.state.collectAsState()
    if (!ui.showChapters) return
    val chapterState = remember { mutableStateOf(ui) }
    chapterState.value = ui
    val chapterList = remember { mutableStateOf<Any?>(null) }
    // The chapter waiting for its delete to be confirmed.
    val selection = remember { mutableStateOf<Any?>(null) }
    val editState = remember { mutableStateOf<Any?>(null) }
    TitledDialog("CHAPTERS", store::closePanels) {
        ChapterPanelContent(chapterState, chapterList, store, selection, editState)
    }
    (selection.value as? ChapterSlot)?.let { chapter ->
        ConfirmDialog(
            "Delete \"${chapter.title}\" and its text?", "DELETE",
            { store.deleteChapter(chapter.id); selection.value = null },
            { selection.value = null },
        )
    }
}

/** The chapter rows: a tap opens the chapter, ✕ puts it in [selection] to be deleted. */
class ChapterListContent(
    private val chapterState: MutableState<EditorUiState>,
    @Suppress("unused") private val chapterList: MutableState<Any?>,
    private val viewModel: BookEditor,
    private val selection: MutableState<Any?>,
    @Suppress("unused") private val editState: MutableState<Any?>,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        val state = chapterState.value
        scope.items(state.chapters, key = { it.id }) { chapter ->
            ChapterRow(chapter, chapter.id == state.activeChapterId, { ConnectionTask(1, viewModel, chapter).invoke() }) {
                selection.value = chapter
            }
        }
    }
}

@Composable
private fun ChapterRow(chapter: ChapterSlot, active: Boolean, onOpen: () -> Unit, onDelete: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onOpen).padding(horizontal = 16.dp, vertical = 6.dp).testTag("chapter-${chapter.id}"),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(chapter.title, Modifier.weight(1f), color = if (active) AppPalette.accent else AppPalette.text, style = MaterialTheme.typography.bodyMedium)
        Text("${chapter.wordCount} words", color = AppPalette.textMuted, style = MaterialTheme.typography.labelLarge)
        ClickableTile("✕", "Delete ${chapter.title}", onDelete, AppPalette.danger)
    }
}

@Composable
fun ColumnScope.ChapterPanelContent(
    chapterState: MutableState<EditorUiState>,
    chapterList: MutableState<Any?>,
    viewModel: BookEditor,
    selection: MutableState<Any?>,
    editState: MutableState<Any?>,
) {
    // With fill = false the list can shrink to its items while still never pushing the button row
    // out of the column.
    LazyColumn(
        modifier = Modifier.weight(1f, fill = false),
        content = remember(chapterState, chapterList, viewModel) {
            ChapterListContent(chapterState, chapterList, viewModel, selection, editState)
        },
    )
    HorizontalRule()
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        BorderedButton("+ ADD CHAPTER", onClick = viewModel::addChapter, modifier = Modifier.weight(1f))
        // Exit is offered only while a chapter is active.
        if (chapterState.value.activeChapter != null) {
            BorderedButton(
                "EXIT CHAPTER",
                onClick = remember(viewModel) { ChapterActions(viewModel, 1) },
                primary = false,
            )
        }
    }
}
