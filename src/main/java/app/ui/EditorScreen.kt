/*
 * Builds the book editor screen in Compose: a title row with a word count, a writing-pause
 * progress bar, and a scrolling body text field with overlay buttons. EditorScreen creates the
 * shared state holders: the field's TextFieldState, its scroll state, the last text layout and the
 * viewport height. It passes them to EditorEffects and BookmarkBar. EditorEffects links the field
 * to BookEditor in both directions: model revisions and jump requests push text, cursor and scroll
 * into the field, and snapshot flows send edits and cursor moves back. BookmarkBar and the margin
 * marker both turn the stored bookmark offset into a line through the last layout, so both show
 * nothing until the first layout exists.
 */
package app.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import app.editor.BookEditor
import app.theme.AppPalette
import completion.CompletionViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

/**
 * Colour of the bookmark marker drawn in the body's left margin.
 */
val accentColor: Color = Color(0xFFFF4141)

val defaultZeroIdx = 0

/** Round icon button with an accessibility label and a test tag. */
@Composable
fun ActionButton(
    onClick: () -> Unit,
    label: String,
    testTag: String,
    content: @Composable () -> Unit,
) {
    // canFocus = false keeps the button from taking focus from the body field, whose focus state
    // decides whether cursor moves are reported in EditorEffects.
    Box(
        modifier = Modifier
            .size(40.dp)
            .clip(CircleShape)
            .background(AppPalette.Surface, RectangleShape)
            .focusProperties { canFocus = false }
            .clickable(onClick = onClick)
            .semantics { contentDescription = label }
            .testTag(testTag),
        contentAlignment = Alignment.Center,
    ) {
        content()
    }
}

/**
 * Overlay column of round buttons. It shows at most one of a go-to-bookmark arrow or a
 * scroll-to-top button, plus a bookmark toggle while editing. Bookmarks map a chapter id to a
 * character offset in that chapter's text.
 */
@Composable
fun BookmarkBar(
    store: BookEditor,
    textFieldState: TextFieldState,
    scrollState: ScrollState,
    textLayout: State<TextLayoutResult?>,
    viewportHeight: State<Int>,
    bookmarks: State<Map<String?, Int>>,
    isEditing: Boolean,
    modifier: Modifier,
) {
    val uiState by store.uiState.collectAsState()
    val scope = rememberCoroutineScope()
    val chapterIds = uiState.chapterIds
    val chapterId = uiState.chapterId
    // Keyed on chapterIds and chapterId so each derived state closes over the current chapter. A
    // stored bookmark only counts while its chapter is still listed.
    val hasBookmark = remember(chapterIds, chapterId) {
        derivedStateOf { chapterId in chapterIds && bookmarks.value.containsKey(chapterId) }
    }
    // Direction of the bookmark relative to the visible viewport, or null while it is on screen.
    val bookmarkDirection by remember(chapterIds, chapterId) {
        derivedStateOf {
            val offset = bookmarks.value[chapterId]
            val layout = textLayout.value
            if (!hasBookmark.value || offset == null || layout == null) {
                null
            } else {
                // The stored offset is clamped to the current layout text, so a bookmark past the
                // end after text was deleted lands on the last line. For example, offset 500 in
                // 300 characters resolves to the line of offset 300.
                val line = layout.getLineForOffset(offset.coerceIn(0, layout.layoutInput.text.length))
                val top = layout.getLineTop(line)
                when {
                    // Line tops are in content pixels, the same space as scrollState.value. With
                    // scroll 1200 and viewport 800: top 900 gives Up, top 2100 gives Down, and top
                    // 1500 gives null. Only the top edge is compared.
                    top < scrollState.value -> BookmarkDirection.Up
                    top > scrollState.value + viewportHeight.value -> BookmarkDirection.Down
                    else -> null
                }
            }
        }
    }
    // True only when the bookmark sits exactly at the cursor start. This flips the toggle's label
    // and its filled or outlined icon.
    val isBookmarked = remember(chapterId) {
        derivedStateOf { bookmarks.value[chapterId] == textFieldState.selection.start }
    }
    val atTop by remember { derivedStateOf { scrollState.value == 0 } }
    Column(
        modifier = modifier.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.End,
    ) {
        val direction = bookmarkDirection
        // The arrow takes precedence. Scroll-to-top appears only when not editing, the chapter has
        // no bookmark and the view is scrolled down. An on-screen bookmark therefore shows neither
        // button.
        if (direction != null) {
            ActionButton(
                onClick = store::goToBookmark,
                label = if (direction == BookmarkDirection.Up) "Go to bookmark, above" else "Go to bookmark, below",
                testTag = "go-to-bookmark",
            ) {
                Text(if (direction == BookmarkDirection.Up) "↑" else "↓", color = AppPalette.Ink)
            }
        } else {
            if (!isEditing && !hasBookmark.value && !atTop) {
                ActionButton(
                    onClick = { scope.launch { scrollState.animateScrollTo(0) } },
                    label = "Scroll to top",
                    testTag = "scroll-top",
                ) {
                    Text("⤒", color = AppPalette.Ink)
                }
            }
        }
        if (isEditing) {
            // The toggle sends the cursor start. BookEditor decides whether that adds or removes
            // the bookmark.
            ActionButton(
                onClick = { store.toggleBookmark(textFieldState.selection.start) },
                label = if (isBookmarked.value) "Remove bookmark" else "Bookmark the cursor",
                testTag = "bookmark",
            ) {
                BookmarkIcon(isBookmarked.value, AppPalette.Ink, Modifier.size(16.dp))
            }
        }
    }
}

/**
 * Owns the body field's state holders and hands them to EditorEffects and BookmarkBar. The
 * drawBehind marker and BookmarkBar read textLayout and viewportHeight while EditorEffects writes
 * scroll and cursor.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun EditorScreen(
    store: BookEditor,
    ai: CompletionViewModel,
    isEditing: Boolean,
    modifier: Modifier,
) {
    val uiState by store.uiState.collectAsState()
    val wordCount by store.wordCount.collectAsState()
    // Remembered once for the screen's lifetime. Text for a newly opened chapter reaches it
    // through the cursorView revision in EditorEffects.
    val textFieldState = remember { TextFieldState() }
    val isFocused = remember { mutableStateOf(false) }
    val scrollState = rememberScrollState()
    val textLayout = remember { mutableStateOf<TextLayoutResult?>(null) }
    // Stays 0 until the field is first measured.
    val viewportHeight = remember { mutableIntStateOf(0) }
    val bookmarks = store.bookmarks.collectAsState()
    EditorEffects(store, textFieldState, isFocused.value, scrollState, textLayout, viewportHeight)
    val chapterId = uiState.chapterId
    Column(modifier = modifier) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            TitleField(uiState.title, store::onTitleChange, Modifier.weight(1f))
            Text(
                "$wordCount words",
                color = AppPalette.Hint,
                style = MaterialTheme.typography.labelLarge,
            )
        }
        EditorRule()
        WritingPauseBar(ai)
        // The weight gives the body all height left under the header. The panel and bookmark bar
        // are stacked over it in this Box.
        Box(modifier = Modifier.weight(1f).clipToBounds()) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 12.dp, vertical = 8.dp),
            ) {
                // derivedStateOf recomposes the placeholder only when emptiness flips, not on
                // every keystroke.
                val isEmpty by remember { derivedStateOf { textFieldState.text.isEmpty() } }
                if (isEmpty) {
                    Text(
                        "Begin your story here...",
                        color = AppPalette.Hint,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                }
                BasicTextField(
                    state = textFieldState,
                    modifier = Modifier
                        .fillMaxSize()
                        .onSizeChanged { viewportHeight.intValue = it.height }
                        .verticalScroll(scrollState)
                        // Marks the bookmarked line in the margin.
                        .drawBehind {
                            // Runs in the draw phase inside the scrolled content, so layout line
                            // tops line up with the text. A bookmark change redraws the marker
                            // without recomposing. The bar is 3 dp wide at x = -8 dp, inside the
                            // 12 dp padding, and spans the line's top to bottom.
                            val offset = bookmarks.value[chapterId]
                            val layout = textLayout.value
                            if (offset != null && layout != null) {
                                val line = layout.getLineForOffset(offset.coerceIn(0, layout.layoutInput.text.length))
                                val top = layout.getLineTop(line)
                                drawRect(
                                    color = accentColor,
                                    topLeft = Offset(-8.dp.toPx(), top),
                                    size = Size(3.dp.toPx(), layout.getLineBottom(line) - top),
                                )
                            }
                        }
                        .onFocusChanged { isFocused.value = it.isFocused }
                        .testTag("editor-body"),
                    textStyle = MaterialTheme.typography.bodyLarge.copy(color = AppPalette.Ink),
                    keyboardOptions = KeyboardOptions(
                        capitalization = KeyboardCapitalization.None,
                        autoCorrectEnabled = true,
                    ),
                    onTextLayout = { getResult -> textLayout.value = getResult() },
                    cursorBrush = SolidColor(AppPalette.Ink),
                )
            }
            // Both overlays sit at the bottom: the banner is centred and the bookmark buttons sit
            // at the end, drawn over the text in declaration order.
            CompletionPanel(ai, Modifier.align(Alignment.BottomCenter))
            BookmarkBar(
                store,
                textFieldState,
                scrollState,
                textLayout,
                viewportHeight,
                bookmarks,
                isEditing,
                Modifier.align(Alignment.BottomEnd),
            )
        }
    }
}

/** Bookmark glyph, filled or outlined. */
@Composable
fun BookmarkIcon(filled: Boolean, color: Color, modifier: Modifier) {
    // Traces a ribbon: a full-width top, down both sides, and a notch rising to 70% of the height
    // at the centre. On a 16 dp icon the notch tip is about 11.2 dp down.
    Canvas(modifier) {
        val path = Path().apply {
            moveTo(0f, 0f)
            lineTo(size.width, 0f)
            lineTo(size.width, size.height)
            lineTo(size.width / 2, size.height * 0.7f)
            lineTo(0f, size.height)
            close()
        }
        if (filled) {
            drawPath(path, color)
        } else {
            // The outlined variant strokes the same path at 1.5 dp.
            drawPath(path, color, style = Stroke(width = 1.5.dp.toPx()))
        }
    }
}

/** One pixel high full-width rule. */
@Composable
fun EditorRule(
    backgroundFill: Color = AppPalette.Surface,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(backgroundFill, RectangleShape),
    )
}

/**
 * Hosts four coroutines tying the body field to BookEditor. LaunchedEffect cancels and restarts
 * each one when its keys change.
 */
@Composable
fun EditorEffects(
    store: BookEditor,
    textFieldState: TextFieldState,
    isFocused: Boolean,
    scrollState: ScrollState,
    textLayout: State<TextLayoutResult?>,
    viewportHeight: State<Int>,
) {
    val editorText = store.cursorView.collectAsState()
    // The lambda reads textLayout.value each time it is called, so a caller gets the layout at
    // that moment, not the one present at launch.
    val layoutProvider = remember(textLayout) { mutableStateOf<(() -> TextLayoutResult?)?>({ textLayout.value }) }
    val viewportFloat = remember(viewportHeight) { derivedStateOf { viewportHeight.value.toFloat() } }
    // Text the model sets (a book or chapter opened, text inserted) goes into the field, with its
    // cursor, each time its revision moves; typing keeps the revision.
    LaunchedEffect(editorText.value.revision) {
        // A new revision cancels any running sync before this one starts.
        CursorSyncJob(textFieldState, scrollState, layoutProvider, viewportFloat, editorText).run()
    }
    val jumpRequest = store.jumpRequest.collectAsState()
    // Moves the cursor to a requested offset and scrolls its line into view.
    LaunchedEffect(jumpRequest.value.nonce) {
        // A null nonce means no request. A fresh nonce re-runs a jump even to the same offset.
        if (jumpRequest.value.nonce == null) return@LaunchedEffect
        // Clamped to the field's current length, so a stale offset lands at the end.
        val target = jumpRequest.value.offset.coerceIn(0, textFieldState.text.length)
        textFieldState.edit { selection = TextRange(target) }
        // Before the first layout the cursor still moves, but nothing scrolls.
        val layout = textLayout.value ?: return@LaunchedEffect
        val top = layout.getLineTop(layout.getLineForOffset(target)).toInt()
        // Puts the target line's top at mid-viewport. With top 2000 and viewport 800 the scroll
        // goes to 1600. With top 100 the value -300 is raised to 0.
        scrollState.animateScrollTo((top - viewportHeight.value / 2).coerceAtLeast(0))
    }
    LaunchedEffect(textFieldState) {
        // snapshotFlow emits only when the text differs from the last value, so unchanged text is
        // not sent again. Its first value is the field's starting text, not an edit.
        snapshotFlow { textFieldState.text.toString() }.drop(1).collect { store.onBodyChange(it, textFieldState.selection.end) }
    }
    // Reporting runs only while focused. Losing focus restarts the effect, which then does
    // nothing, so cursor changes made while unfocused are not sent. On regaining focus the flow
    // first emits the current start.
    LaunchedEffect(textFieldState, isFocused) {
        if (isFocused) {
            snapshotFlow { textFieldState.selection.start }.collect { store.onCursorChange(it) }
        }
    }
}

@Composable
fun TitleField(text: String, onValueChange: (String) -> Unit, modifier: Modifier) {
    // Controlled single-line field. The placeholder is drawn beneath it only while the title is
    // empty.
    Box(modifier = modifier) {
        if (text.isEmpty()) {
            Text("NOVEL TITLE", color = AppPalette.Hint, style = MaterialTheme.typography.labelLarge)
        }
        BasicTextField(
            value = text,
            onValueChange = onValueChange,
            modifier = Modifier
                .fillMaxWidth()
                .testTag("editor-title"),
            textStyle = MaterialTheme.typography.labelLarge.copy(color = AppPalette.Ink),
            singleLine = true,
            cursorBrush = SolidColor(AppPalette.Ink),
        )
    }
}

/**
 * The banner over the editor that offers a continuation another device finished for the open book
 * (the server copy's pendingContinuation): USE IT keeps it as the suggestion, TO BIN moves it into
 * the side panel's draft, DISCARD drops it. Each answer is final: the same text isn't offered again.
 */
@Composable
fun CompletionPanel(ai: CompletionViewModel, modifier: Modifier) {
    // Nothing is drawn while no remote continuation is pending.
    val text = ai.state.collectAsState().value.pendingRemoteContinuation ?: return
    Column(modifier.testTag("ai-remote-banner").fillMaxWidth().background(AppPalette.surface).border(1.dp, AppPalette.outline)) {
        Text("// ANOTHER DEVICE FINISHED A CONTINUATION", Modifier.padding(16.dp, 12.dp), AppPalette.highlight, style = MaterialTheme.typography.labelLarge)
        EditorRule()
        Text(text, Modifier.padding(horizontal = 16.dp), AppPalette.body, maxLines = 6, style = MaterialTheme.typography.bodyMedium)
        EditorRule()
        Row(Modifier.fillMaxWidth().padding(16.dp, 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            BorderedButton("USE IT", ai::acceptRemoteContinuation)
            BorderedButton("TO BIN", {
                val editor = ai.currentEditor()
                // Appends the continuation to the existing draft with a blank line between and
                // drops blank parts. An empty draft with "abc" gives "abc", and "x" with "abc"
                // gives "x\n\nabc". Dismissing afterwards closes the banner.
                editor.updateDraft(listOf(editor.metadataView.value.draft, text).filter { it.isNotBlank() }.joinToString("\n\n"))
                ai.dismissRemoteContinuation()
            }, primary = false)
            BorderedButton("DISCARD", ai::dismissRemoteContinuation, primary = false)
        }
    }
}

/**
 * Thin progress bar for the writing-pause window. A zero or negative pause end
 * draws nothing (no pause configured).
 */
@Composable
fun WritingPauseBar(
    completion: CompletionViewModel,
) {
    // The pause end is wall-clock milliseconds.
    val end = completion.state.collectAsState().value.pauseEndMillis
    if (end <= 0L) return
    // Captured once per end value as the full window. Keeping it at least 1 means the division
    // below never divides by zero when the end has already passed.
    val total = remember(end) { (end - System.currentTimeMillis()).coerceAtLeast(1L) }
    // Ticks every 100 ms and restarts when the end changes. The loop stops when the bar leaves
    // composition.
    val now by produceState(System.currentTimeMillis(), end) {
        while (true) {
            delay(100)
            value = System.currentTimeMillis()
        }
    }
    // Remaining share of the window. With 5000 ms total and 2000 ms elapsed it is 0.6. Past the
    // end it stays clamped at 0.
    val fraction = ((end - now) / total.toFloat()).coerceIn(0f, 1f)
    Box(
        modifier = Modifier
            .testTag("writing-pause-bar")
            .fillMaxWidth()
            .height(2.dp)
            .background(AppPalette.Surface, RectangleShape),
    ) {
        // The inner fill shrinks from full width toward nothing as the pause runs out.
        Box(
            modifier = Modifier
                .fillMaxWidth(fraction)
                .height(2.dp)
                .background(AppPalette.Ink, RectangleShape),
        )
    }
}

/** The 1-dp rule in [color], drawn only when [visible]. */
@JvmName("EditorRule")
@Composable
fun EditorRule(visible: Boolean, color: Color, modifier: Modifier) {
    // When not visible it emits no node, so it takes up no space.
    if (visible) Box(modifier.fillMaxWidth().height(1.dp).background(color, RectangleShape))
}
