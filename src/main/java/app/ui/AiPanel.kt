/*
 * Renders a collapsible AI continuation panel driven by four collected flows: the completion view
 * model's UI state, the editor's book state and chapter titles, and the billing config. AiPanel
 * holds the local UI state (the picked sentence range and two dialog flags) and composes a header,
 * progress bar, action buttons, suggestion body and token footer, with dialogs composed outside
 * the panel column. A tap on the suggestion picks a sentence range, which enables DRAFT. DRAFT
 * inserts that substring into the editor. Most callbacks forward straight to the view model.
 * AiPanel's own choices are whether REGENERATE first asks for confirmation and whether DISMISS
 * first offers to turn the feature off.
 */
package app.ui

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.billing.BillingRepository
import app.billing.ConfigState
import app.editor.BookEditor
import core.model.AiStatus
import app.theme.AppPalette
import completion.AiUiState
import completion.CompletionViewModel
import completion.SelectionRange
import kotlinx.coroutines.delay

const val ZERO_INT: Int = 0

// Colour of the blinking cursor while a continuation is generated.
val PANEL_COLOR: Color = Color(0xFFFF4141)

/**
 * Picks the buttons from status and the failed flag, or draws nothing. The row scrolls
 * horizontally, so narrow screens never clip a button.
 */
@Composable
fun ActionButtons(
    state: AiUiState,
    draftEnabled: Boolean,
    onDraft: () -> Unit,
    onDismiss: () -> Unit,
    onRegenerate: () -> Unit,
    onStop: () -> Unit,
    onRetry: () -> Unit
) {
    if (state.disabled) return
    // Idle with no failure has nothing to act on. Idle with failed set still falls through to the
    // RETRY branch.
    if (state.status == AiStatus.Idle && !state.failed) return
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Branch order matters. Generating is tested before the failed check, so a failed flag
        // during generation still shows only STOP. Ready with failed set skips the first branch
        // and lands in the error branch.
        when {
            state.status == AiStatus.Ready && !state.failed -> {
                BorderedButton("DRAFT", onDraft, modifier = Modifier.testTag("ai-draft"), enabled = draftEnabled)
                BorderedButton("REGENERATE", onRegenerate, primary = false)
                BorderedButton("DISMISS", onDismiss, modifier = Modifier.testTag("ai-dismiss"), primary = false)
            }
            state.status == AiStatus.Generating ->
                BorderedButton("STOP", onStop, modifier = Modifier.testTag("ai-stop"), primary = false)
            state.status == AiStatus.Error || state.failed -> {
                BorderedButton("RETRY", onRetry)
                // A secondary DRAFT appears only when the failed flag left partial text and the
                // status is not Error. For example, a Ready state with failed set and a non-empty
                // suggestion gets RETRY, DRAFT and DISMISS.
                if (state.suggestion.isNotEmpty() && state.status != AiStatus.Error) {
                    BorderedButton(
                        "DRAFT",
                        onDraft,
                        modifier = Modifier.testTag("ai-draft"),
                        enabled = draftEnabled,
                        primary = false
                    )
                }
                BorderedButton("DISMISS", onDismiss, modifier = Modifier.testTag("ai-dismiss"), primary = false)
            }
        }
    }
}

/**
 * Binds the panel to the editor, view model and billing config. [hidden] skips the panel and every
 * dialog. [onClose] is called when layout offers zero height. [onLayout] reports whether the
 * expanded content has any height.
 */
@Composable
fun AiPanel(
    store: BookEditor,
    ai: CompletionViewModel,
    billing: BillingRepository,
    onOpenLlmSettings: () -> Unit,
    onOpenTokens: () -> Unit,
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    hidden: Boolean = false,
    onClose: (() -> Unit)? = null,
    onLayout: ((Boolean) -> Unit)? = null
) {
    val aiState by ai.state.collectAsState()
    val bookState by store.state.collectAsState()
    val configState by billing.configFlow.collectAsState()
    val chapterTitles by store.titles.collectAsState()

    val chapters = bookState.chapters
    val currentChapterId = bookState.currentChapterId
    // Title of the open chapter, shown in the header.
    val chapterTitle by remember(chapters, currentChapterId) {
        derivedStateOf { chapterTitles[bookState.currentChapterId] }
    }

    // These are set up before the hidden check, so the selection and both dialog flags survive
    // while the panel is hidden.
    var disabledPrompt by remember { mutableStateOf(false) }
    var confirmRegenerate by remember { mutableStateOf(false) }
    var selectedRange by remember { mutableStateOf<SelectionRange?>(null) }

    // A new suggestion clears the selected sentence.
    LaunchedEffect(aiState.suggestion) {
        selectedRange = null
    }

    // Returning here also suppresses the remote-continuation prompt and both dialogs below, not
    // only the column.
    if (hidden) return

    Column(
        modifier = modifier
            .testTag("ai-panel")
            .fillMaxWidth()
            .clipToBounds()
            .layout { measurable, constraints ->
                // Close the panel when there is no room left for it.
                if (constraints.maxHeight == 0) onClose?.invoke()
                // Measures and places the child unchanged, so this layout step only observes
                // maxHeight and adds no size or offset of its own.
                val placeable = measurable.measure(constraints)
                layout(placeable.width, placeable.height) { placeable.placeRelative(0, 0) }
            }
            .background(AppPalette.panel)
    ) {
        // ── Header ──
        AiHeader(
            state = aiState,
            title = chapterTitle,
            expanded = expanded,
            onToggle = { onExpandedChange(!expanded) }
        )

        if (expanded) {
            // Called on every size change of the expanded content. It reports true once that
            // content has a non-zero height.
            Column(modifier = Modifier.onSizeChanged { onLayout?.invoke(it.height > 0) }) {
                GeneratingProgress(aiState)
                // DRAFT is enabled only while a sentence is picked. DISMISS calls onUndo once the
                // view model has already prompted; otherwise it opens the turn-off dialog.
                // REGENERATE asks for confirmation unless generation runs locally.
                ActionButtons(
                    state = aiState,
                    draftEnabled = selectedRange != null,
                    onDraft = {
                        val range = selectedRange
                        if (range != null && range.end <= aiState.suggestion.length) {
                            // The end check guards the substring, because the suggestion may have
                            // shrunk since the range was picked. A range from the tap handler
                            // always has start not greater than end.
                            store.insertText(aiState.suggestion.substring(range.start, range.end))
                            // Clearing the range disables DRAFT again until another sentence is
                            // tapped.
                            selectedRange = null
                        }
                    },
                    onDismiss = { if (aiState.dismissPrompted) ai.onUndo() else disabledPrompt = true },
                    onRegenerate = {
                        if (aiState.runsLocally) ai.regenerate() else confirmRegenerate = true
                    },
                    onStop = ai::stop,
                    onRetry = ai::regenerate
                )
                Box {
                    // matchParentSize gives the overlay the body's size without affecting the
                    // measurement of the Box. It is composed first, so it is drawn beneath the
                    // body.
                    GlowOverlay(aiState, Modifier.matchParentSize().clipToBounds())
                    AiBody(
                        state = aiState,
                        draft = selectedRange,
                        onEdit = { selectedRange = it },
                        onToggleReasoning = ai::toggleReasoningExpanded,
                        onEnable = { ai.setEnabled(true) },
                        onOpenLlmSettings = onOpenLlmSettings
                    )
                }
                TokenFooter(aiState, configState, onOpenLlmSettings, onOpenTokens)
            }
        }
    }

    // The view model holds a continuation awaiting a decision. KEEP and REJECT go to the view
    // model. INSERT writes the raw text into the editor, then dismisses it.
    val remoteText = aiState.pendingRemoteContinuation
    if (remoteText != null) {
        // Keyed on the text, so closing the dialog without choosing hides only this continuation.
        // A different pending text shows the prompt again.
        var promptHidden by remember(remoteText) { mutableStateOf(false) }
        if (!promptHidden) {
            RemoteContinuationPrompt(
                text = remoteText,
                onAccept = ai::acceptRemoteContinuation,
                onInsert = {
                    store.insertText(remoteText)
                    ai.dismissRemoteContinuation()
                },
                onReject = ai::dismissRemoteContinuation,
                onDismiss = { promptHidden = true }
            )
        }
    }

    // Cancelling this dialog still dismisses the current suggestion. Confirming turns the feature
    // off instead.
    if (disabledPrompt) {
        TurnOffDialog(
            onDismiss = {
                disabledPrompt = false
                ai.dismiss()
            },
            onConfirm = {
                disabledPrompt = false
                ai.setEnabled(false)
            }
        )
    }

    // Only reachable when generation is not local. Confirm clears the flag, then regenerates.
    // Cancel only clears the flag.
    if (confirmRegenerate) {
        ConfirmDialog(
            "// REGENERATE\n\nRegenerating costs 2x tokens. Consider writing a sentence and waiting for the automatic continuation instead.",
            "REGENERATE",
            {
                confirmRegenerate = false
                ai.regenerate()
            },
            { confirmRegenerate = false }
        )
    }
}

/**
 * Draws a full-width 2 dp track with a filled part that is fraction wide. Callers pass a fraction
 * already clamped to 0..1.
 */
@Composable
fun ProgressBar(fraction: Float, color: Color) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(2.dp)
                .background(AppPalette.track)
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth(fraction)
                    .height(2.dp)
                    .background(color)
            )
        }
    }

@Composable
fun AiBody(
    state: AiUiState,
    draft: SelectionRange?,
    onEdit: (SelectionRange?) -> Unit,
    onToggleReasoning: () -> Unit,
    onEnable: () -> Unit,
    onOpenLlmSettings: () -> Unit
) {
    // The body grows between 72 and 220 dp and scrolls vertically once the content is taller.
    Column(
        modifier = Modifier
            .testTag("ai-body")
            .fillMaxWidth()
            .heightIn(min = 72.dp, max = 220.dp)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The first matching case wins. Disabled outranks every status, and the encryption hint
        // shows only while idle.
        when {
            state.disabled -> {
                HintText("// AI continuation is off")
                BorderedButton("ENABLE", onEnable, primary = false)
            }
            state.status == AiStatus.Idle && state.encryptionBlocked -> {
                HintText("// encryption is on \u2014 AI continuation runs on your own LLM")
                BorderedButton("CONFIGURE LLM", onOpenLlmSettings, primary = false)
            }
            state.status == AiStatus.Idle -> {
                HintText("// waiting for a pause in writing...")
            }
            else -> {
            // ── Streaming reasoning ──
            if (state.reasoning.isNotEmpty()) {
                ReasoningSection(
                    text = state.reasoning,
                    expanded = state.reasoningExpanded,
                    onExpand = onToggleReasoning
                )
            }
            // ── Suggestion ──
            val color = if (state.status == AiStatus.Error) AppPalette.amber else AppPalette.ai
            SuggestionText(
                text = state.suggestion,
                draft = draft,
                onEdit = onEdit,
                color = color,
                generating = state.status == AiStatus.Generating
            )
            // ── Hint ──
            if (draft == null && !state.suggestion.isBlank() &&
                state.status != AiStatus.Generating && state.status != AiStatus.Error
            ) {
                HintText("// tap a sentence to draft it")
            }
            // Generating with nothing streamed yet shows a patience hint beneath the blinking
            // cursor.
            if (state.status == AiStatus.Generating && state.suggestion.isBlank()) {
                HintText("// still generating \u2014 this one is taking a while.")
            }
            }
        }
    }
}

@Composable
fun TurnOffDialog(onDismiss: () -> Unit, onConfirm: () -> Unit) {
        // ConfirmDialog takes its confirm action before its dismiss action, so TURN OFF maps to
        // onConfirm.
        ConfirmDialog(
            "// TURN OFF AI CONTINUATION?\n\n" +
                "You can turn the AI continuation off permanently, or just " +
                "dismiss this one. You can re-enable it any time in Settings.",
            "TURN OFF",
            onConfirm,
            onDismiss
        )
    }

@Composable
fun AiHeader(
    state: AiUiState,
    title: String?,
    expanded: Boolean,
    onToggle: () -> Unit
) {
    // The whole row toggles expansion, and the arrow tile calls the same toggle.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onToggle)
            .padding(start = 12.dp, top = 6.dp, end = 4.dp, bottom = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Status icon + label
        StatusBar(status = state.status)
        Text(
            text = "AI CONTINUATION",
            color = AppPalette.accent,
            style = MaterialTheme.typography.labelLarge
        )
        if (title != null) {
            // weight with fill = false lets a long title shrink and ellipsize, but never grow past
            // its text. The spacer after it pushes the status label and arrow to the end.
            Text(
                text = "\u2014 $title",
                modifier = Modifier.weight(1f, fill = false),
                color = AppPalette.dim,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.labelLarge
            )
        }
        Box(modifier = Modifier.weight(1f))
        // Generating label
        if (state.status == AiStatus.Generating) {
            Text(
                text = "generating...",
                color = AppPalette.terminalFg,
                style = MaterialTheme.typography.labelLarge
            )
        }
        // Collapse/expand
        ClickableTile(
            label = if (expanded) "\u25be" else "\u25b4",
            contentDescription = if (expanded) "Collapse the AI panel" else "Expand the AI panel",
            onClick = onToggle,
            color = AppPalette.terminalFg
        )
    }
}

@Composable
fun HintText(text: String) {
    // Shared style for the comment-like hints and prompts in this panel.
    Text(text = text, color = AppPalette.secondary, style = MaterialTheme.typography.bodyMedium)
}

@Composable
fun GeneratingProgress(state: AiUiState) {
    if (state.status == AiStatus.Generating) {
        // Ticks once per second only while generating. Leaving the Generating branch removes this
        // state and cancels the loop. The initial value is taken at first composition, so the bar
        // shows at once.
        val now by produceState(System.currentTimeMillis(), true) {
            while (true) {
                delay(1_000)
                value = System.currentTimeMillis()
            }
        }
        // Elapsed fraction of 150 s
        val elapsed = now - state.startedAt
        // Example: 75,000 ms elapsed gives 0.5. Anything past 150 s stays full. A start time ahead
        // of the clock gives 0.
        val fraction = (elapsed.coerceAtLeast(0L) / 150_000f).coerceIn(0f, 1f)
        ProgressBar(fraction, AppPalette.amber)
    }
}

@Composable
fun ReasoningSection(text: String, expanded: Boolean, onExpand: () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(
            modifier = Modifier.clickable(onClick = onExpand),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = if (expanded) "\u25be" else "\u25b8",
                color = AppPalette.dim,
                style = MaterialTheme.typography.labelLarge
            )
            Text(
                text = "REASONING",
                color = AppPalette.dim,
                style = MaterialTheme.typography.labelLarge
            )
        }
        if (expanded) {
            Text(
                text = text,
                color = AppPalette.terminalFg,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}

@Composable
fun RemoteContinuationPrompt(
    text: String,
    onAccept: () -> Unit,
    onInsert: () -> Unit,
    onReject: () -> Unit,
    onDismiss: () -> Unit
) {
    // Turning off the platform default width lets the content size itself. A back press or an
    // outside tap calls onDismiss, not onReject.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        Column(
            modifier = Modifier
                .background(AppPalette.panel)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            HintText("// KEEP THIS CONTINUATION?")
            Text(text = text, color = AppPalette.terminalFg, style = MaterialTheme.typography.bodyMedium)
            BorderedButton("KEEP (SWITCH MODE)", onAccept)
            BorderedButton("INSERT", onInsert, primary = false)
            BorderedButton("REJECT", onReject, primary = false)
        }
    }
}

@Composable
fun StatusBar(status: AiStatus) {
    // Only Idle has a distinct colour. As an exhaustive when over AiStatus, a new status will not
    // compile until it gets a colour.
    val color = when (status) {
        AiStatus.Idle -> AppPalette.secondary
        AiStatus.Ready -> AppPalette.amber
        AiStatus.Generating -> AppPalette.amber
        AiStatus.Error -> AppPalette.amber
    }
    Box(
        modifier = Modifier
            .size(8.dp)
            .clip(CircleShape)
            .background(color)
    )
}

@Composable
fun SuggestionText(
    text: String,
    draft: SelectionRange?,
    onEdit: (SelectionRange?) -> Unit,
    color: Color,
    generating: Boolean
) {
    // Filled on each text layout and read at tap time, so taps always use the latest layout.
    val layoutResult = remember { mutableStateOf<TextLayoutResult?>(null) }
    val cursorOn = if (generating) {
        val transition = rememberInfiniteTransition(label = "cursor")
        val alpha = transition.animateFloat(
            initialValue = 1f,
            targetValue = 0f,
            animationSpec = infiniteRepeatable(
                keyframes {
                    durationMillis = 1000
                    1f at 499
                    0f at 500
                }
            ),
            label = "cursor-blink"
        )
        // Derived from alpha, so composition changes only when the cursor flips, not on every
        // animation frame.
        val visible by remember { derivedStateOf { alpha.value > 0.5f } }
        visible
    } else {
        false
    }

    val annotated = buildAnnotatedString {
        // A range whose end is past the current text is not highlighted, and the text is appended
        // plain.
        if (draft != null && draft.end <= text.length) {
            append(text.substring(0, draft.start))
            withStyle(SpanStyle(background = AppPalette.secondary)) {
                append(text.substring(draft.start, draft.end))
            }
            append(text.substring(draft.end))
        } else {
            append(text)
        }
        if (generating) {
            withStyle(
                SpanStyle(
                    color = if (cursorOn) PANEL_COLOR else Color.Transparent,
                    shadow = if (cursorOn) Shadow(color = AppPalette.glow, blurRadius = 8f) else null
                )
            ) {
                append("\u258b")
            }
        }
    }

    Text(
        text = annotated,
        modifier = Modifier
            .fillMaxWidth()
            .testTag("ai-suggestion")
            // Tappable individual sentences
            .pointerInput(text) {
                detectTapGestures { offset ->
                    val layout = layoutResult.value ?: return@detectTapGestures
                    // The trailing cursor glyph and taps past the last character map beyond the
                    // suggestion, so the offset is clamped to the last character before it is used
                    // with text.
                    val index = layout.getOffsetForPosition(offset).coerceIn(0, (text.length - 1).coerceAtLeast(0))
                    // Example with "Hi. Go now! Ok": tapping G (index 4) finds '.' at 2 and '!' at
                    // 10, which gives 3 to 11, " Go now!", including the leading space. Tapping k
                    // (index 13) finds no later terminator, which gives 11 to 14. Tapping the '.'
                    // itself gives 0 to 3, so a terminator belongs to the sentence it ends. Empty
                    // text gives 0 to 0.
                    val start = text.lastIndexOfAny(charArrayOf('.', '!', '?'), index - 1) + 1
                    val stop = text.indexOfAny(charArrayOf('.', '!', '?'), index)
                    val end = if (stop < 0) text.length else stop + 1
                    onEdit(SelectionRange(start, end))
                }
            },
        color = color,
        onTextLayout = { layoutResult.value = it },
        style = MaterialTheme.typography.bodyMedium
    )
}

@Composable
fun TokenFooter(
    state: AiUiState,
    config: ConfigState,
    onOpenLlmSettings: () -> Unit,
    onOpenTokens: () -> Unit
) {
    // Hidden entirely while the feature is off.
    if (state.disabled) return
    HorizontalRule()
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        val balance = if (config.unlimited) "UNLIMITED" else "${config.tokens} TOKENS"
        // runsLocally is checked before any engine name, so local runs always read as free. An
        // unknown engine shows only the balance.
        val engineNote = when {
            state.runsLocally && state.engine == "on-device" -> "// ON-DEVICE MODEL \u2014 generation is free"
            state.runsLocally -> "// YOUR OWN LLM \u2014 generation is free"
            state.engine == "claude-container" -> "// YOUR CLAUDE CONTAINER \u2014 no tokens used"
            state.engine == "claude-subscription" -> "// YOUR CLAUDE SUBSCRIPTION \u2014 no tokens used"
            state.engine == "codex-subscription" -> "// YOUR CHATGPT SUBSCRIPTION \u2014 no tokens used"
            state.engine == "hosted" -> "// SHARED MODEL (HOSTED) \u00b7 $balance"
            state.engine == "local" -> "// SHARED MODEL \u00b7 $balance"
            else -> "// $balance"
        }
        Text(
            text = engineNote,
            modifier = Modifier
                .weight(1f)
                .clickable(enabled = !state.runsLocally, onClick = onOpenTokens)
                .padding(horizontal = 12.dp, vertical = 6.dp),
            color = if (config.lowBalance && !state.runsLocally) AppPalette.amber else AppPalette.dim,
            style = MaterialTheme.typography.labelLarge
        )
        Text(
            text = "LLM \u2699",
            modifier = Modifier
                .clickable(onClick = onOpenLlmSettings)
                .padding(horizontal = 12.dp, vertical = 6.dp),
            color = AppPalette.terminalFg,
            style = MaterialTheme.typography.labelLarge
        )
    }
    val note = state.engineNote
    // An extra engine note appears only for non-local runs and only when it has visible text.
    if (note != null && note.isNotBlank() && !state.runsLocally) {
        Text(
            text = note,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 2.dp),
            color = AppPalette.amber,
            style = MaterialTheme.typography.labelLarge
        )
    }
}

/**
 * The AI panel as the main screen places it under the editor: [hidden] while the keyboard is open,
 * collapsed when no room is left once the keyboard has settled; [onHeight] gets the height it takes.
 */
@Composable
fun EditorToolbar(
    store: BookEditor,
    ai: CompletionViewModel,
    billing: BillingRepository,
    onOpenLlmSettings: () -> Unit,
    onOpenTokens: () -> Unit,
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    modifier: Modifier?,
    hidden: Boolean,
    keyboardSettled: () -> Boolean,
    onHeight: (Int) -> Unit,
) = AiPanel(
    store, ai, billing, onOpenLlmSettings, onOpenTokens, expanded, onExpandedChange,
    (modifier ?: Modifier).onSizeChanged { onHeight(it.height) }, hidden,
    onClose = { if (expanded && keyboardSettled()) onExpandedChange(false) },
)
