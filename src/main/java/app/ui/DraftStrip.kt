/*
 * Draws the draft strip against the Composer directly: a restart group builds a dirty mask from
 * the store and field height and skips the body when neither changed. Otherwise it remembers three
 * actions keyed on the store instance, collects the store's draft state, and lays out a divider, a
 * header row whose accept and discard buttons are enabled only for non-blank text, and a text area
 * bound to the draft text and revision. The restart scope calls the function again with bit 1 set
 * in changed.
 */
package app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.editor.BookEditor
import app.editor.SidePanelTexts
import app.theme.AppPalette

/**
 * Serves here as the minimum height, in dp, of the draft field when a height is given.
 */
val maxWidth: Float = 110.0f

fun showDraftStrip(
    store: BookEditor,
    modifier: Modifier,
    fieldHeight: Dp?,
    onAccept: () -> Unit,
    composer: Composer,
    changed: Int
) {
    composer.startRestartGroup(-2083020412)
    // Worked case: with changed = 1024 and the same store and height, dirty is 1024|2|0x30|128,
    // which the mask below turns into 1170.
    val dirty = changed or (if (composer.changedInstance(store)) 4 else 2) or 0x30 or (if (composer.changed(fieldHeight)) 256 else 128)
    val usedModifier: Modifier
    // Masking with 0x493 and comparing to 1170 skips the body only when store and height are
    // unchanged, bit 1024 comes in via changed, and the composer may skip.
    if ((dirty and 0x493) != 1170 || !composer.skipping) {
        // The actions are remembered here, outside the composable content below, whose lambdas
        // the compiler remembers on its own.
        val empty = Composer.Empty
        // Each rememberedValue call reads the next remembered slot, so these three blocks must
        // keep this order on every pass; a new store instance rebuilds all three.
        val acceptChanged = composer.changedInstance(store)
        var acceptAction = composer.rememberedValue()
        if (acceptChanged || acceptAction == empty) {
            // onAccept runs only after store.acceptDraft returns.
            acceptAction = { store.acceptDraft(); onAccept() }
            composer.updateRememberedValue(acceptAction)
        }
        val discardChanged = composer.changedInstance(store)
        var discardAction = composer.rememberedValue()
        if (discardChanged || discardAction == empty) {
            discardAction = store::discardDraft
            composer.updateRememberedValue(discardAction)
        }
        val updateChanged = composer.changedInstance(store)
        var updateAction = composer.rememberedValue()
        if (updateChanged || updateAction == empty) {
            // Kept as a bound reference; it is cast to (String) -> Unit when handed to the text
            // area.
            val reference = store::updateDraft
            composer.updateRememberedValue(reference)
            updateAction = reference
        }
        composer.compose {
        // Collecting the draft as state makes this content recompose whenever the store publishes
        // a new draft.
        val draft = store.draft.collectAsState()
        // Blank or whitespace-only text disables both buttons; for example a draft of three spaces
        // gives enabled = false.
        val enabled = !(draft.value as SidePanelTexts).draft.isBlank()
        val base: Modifier = Modifier
        val stripModifier = base.testTag("draft-strip").fillMaxWidth(1.0f)
        val panel = AppPalette.panel
        val background = stripModifier.background(panel, RectangleShape)

        // column holding the header row and the text field
        Column(background, Arrangement.Top, Alignment.Start) {
        val border = AppPalette.border
        Dividers.horizontal(0, 0, border, composer)

        // header row with the label and both buttons
        val rowBase = base.fillMaxWidth(1.0f)
        val horizontal = 12f
        val vertical = 6f
        val rowModifier = rowBase.padding(horizontal.dp, vertical.dp)
        val centerVertically = Alignment.CenterVertically
        val gap = 8f
        val accent = AppPalette.accent
        var hasHeight = false
        val danger = AppPalette.danger
        Row(rowModifier, Arrangement.spacedBy(gap.dp), centerVertically) {
        val labelStyle = MaterialTheme.typography.labelLarge
        val muted = AppPalette.textMuted
        // The weight of 1 lets the label take the width left over, so the two buttons sit at the
        // row's end.
        Text("// DRAFT", Modifier.weight(1.0f), muted, style = labelStyle)

        val acceptModifier = base.testTag("accept-draft")
        Components.button(
            "ACCEPT",
            acceptAction as () -> Unit,
            acceptModifier,
            enabled,
            false,
            accent,
            accent,
            composer,
            390,
            16
        )

        val dangerMuted = AppPalette.dangerMuted
        val discardModifier = base.testTag("discard-draft")
        Components.button(
            "DISCARD",
            discardAction as () -> Unit,
            discardModifier,
            enabled,
            false,
            danger,
            dangerMuted,
            composer,
            390,
            16
        )
        }

        val text = (draft.value as SidePanelTexts).draft
        val revision = (draft.value as SidePanelTexts).revision
        val update = updateAction as (String) -> Unit
        if (fieldHeight != null) {
            hasHeight = true
        }
        val fieldBase = base.fillMaxWidth(1.0f)
        // a given height is never allowed below the minimum
        val heightModifier: Modifier = if (fieldHeight != null) {
            val minHeight = Dp(maxWidth)
            // Example: a height of 80.dp becomes 110.dp, while 150.dp is kept as given.
            base.height(if (fieldHeight >= minHeight) fieldHeight else minHeight)
        } else {
            base
        }
        // The height comes before the padding, so the horizontal and bottom padding are taken from
        // inside that height rather than added to it.
        val fieldModifier = fieldBase.then(heightModifier).padding(horizontal = horizontal.dp).padding(bottom = gap.dp).testTag("draft-field")

        Components.textArea(
            text,
            revision,
            update,
            "// write the next paragraph...",
            fieldModifier,
            hasHeight,
            panel,
            border,
            accent,
            danger,
            vertical,
            composer,
            3072,
            6,
            0
        )
        }
        }
        // After a full pass the restart lambda receives the default modifier. The caller's
        // modifier is passed on only when the body was skipped.
        usedModifier = Modifier
    } else {
        composer.skipToGroupEnd()
        usedModifier = modifier
    }
    // When a restart scope is returned, it re-runs the function with the same arguments, the
    // chosen modifier and bit 1 added to changed.
    composer.endRestartGroup()?.updateScope { c, _ -> showDraftStrip(store, usedModifier, fieldHeight, onAccept, c, changed or 1) }
}
