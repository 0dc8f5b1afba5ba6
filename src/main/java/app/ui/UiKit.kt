/*
 * Builds the app's shared look from Compose primitives: bordered text buttons, rules, text lines
 * in palette colours, a text field that keeps its own edit state, and two dialogs. Every colour
 * defaults to an AppPalette entry and every shape is a plain rectangle. Callers that hold a
 * Composer use the Components, Dividers and Labels objects. Their entries read a default bit set,
 * swap in the matching default values and run the composable through Composer.compose.
 */
package app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import app.theme.AppPalette
import java.util.Locale

/*
 * The shared UI kit: one text button, one 1-dp rule, the text lines, one text field and the two
 * dialogs. Components, Dividers and Labels serve the bodies that pass the Composer themselves.
 */

/** Runs [content] in [this] composer's composition, for bodies holding the Composer. */
fun Composer.compose(content: @Composable () -> Unit) {
    // The unchecked cast treats the composable lambda as a function of a Composer and an Int, so
    // it can be invoked with this composer and a changed argument of 1. The cast succeeds only if
    // the lambda object really implements that two-argument function type.
    @Suppress("UNCHECKED_CAST")
    (content as (Composer, Int) -> Unit).invoke(this, 1)
}

/**
 * The text button. A primary one is drawn in [color] (the accent by default), the others in the
 * text colour on a plain border; a disabled one fades to [disabledColor].
 */
@Composable
fun BorderedButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    primary: Boolean = true,
    color: Color = Color.Unspecified,
    disabledColor: Color = Color.Unspecified,
) {
    // The colour is picked in order: an explicit color wins, then the accent for primary buttons,
    // then the text colour. For example, primary = false with no color gives AppPalette.text.
    val active = if (color.isSpecified) color else if (primary) AppPalette.accent else AppPalette.text
    // Being disabled overrides all of that. With enabled = false the button shows disabledColor if
    // one is given, otherwise AppPalette.TextDisabled, even when color is set.
    val shown = if (enabled) active else if (disabledColor.isSpecified) disabledColor else AppPalette.TextDisabled
    // The border uses the shown colour for primary or disabled buttons and uses AppPalette.border
    // only for enabled secondary ones, so a disabled secondary button's border fades with its
    // text. Padding comes after clickable, so the padded area is part of the tap target.
    Box(
        modifier
            .border(1.dp, if (primary || !enabled) shown else AppPalette.border, RectangleShape)
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = shown, style = MaterialTheme.typography.labelLarge, maxLines = 1)
    }
}

/** [BorderedButton] for the callers that call the primary look "filled". */
@Composable
fun BorderedButton(text: String, onClick: () -> Unit, filled: Boolean) =
    BorderedButton(text, onClick, primary = filled)

/** A toggle-like button: [selected] gets the primary look. */
@Composable
fun SettingsButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, selected: Boolean = false) =
    BorderedButton(text, onClick, modifier, primary = selected)

/** A small square tap target showing a glyph, described for accessibility by [contentDescription]. */
@Composable
fun ClickableTile(label: String, contentDescription: String, onClick: () -> Unit, color: Color = AppPalette.text) {
    // The fixed 40-dp size sets the tap target. The semantics description gives screen readers a
    // name for a label that is only a glyph, such as the ✕ used by TitledDialog.
    Box(
        Modifier
            .size(40.dp)
            .clickable(role = Role.Button, onClick = onClick)
            .semantics { this.contentDescription = contentDescription },
        contentAlignment = Alignment.Center,
    ) {
        Text(label, color = color, style = MaterialTheme.typography.labelLarge)
    }
}

/** The 1-dp full-width rule. */
@Composable
fun HorizontalRule(color: Color = AppPalette.border, modifier: Modifier = Modifier) {
    // The rule is a filled box 1 dp high, not a border, so it spans whatever width the parent
    // allows.
    Box(modifier.fillMaxWidth().height(1.dp).background(color, RectangleShape))
}

/** A paragraph of panel text. */
@Composable
fun BodyText(text: String, color: Color = AppPalette.text) {
    Text(text, color = color, style = MaterialTheme.typography.bodyMedium)
}

/**
 * Draws exactly like BodyText in the default text colour.
 */
@Composable
fun Subtitle(text: String) = BodyText(text)

/** A quieter line: captions and hints. */
@Composable
fun Caption(text: String) = BodyText(text, AppPalette.textMuted)

/** A one-line notice in [color]. */
@Composable
fun Notice(text: String, color: Color = AppPalette.textMuted) {
    // Notice, MaterialSectionText, ErrorLabel and StatusText all use labelLarge, so they differ
    // only in colour.
    Text(text, color = color, style = MaterialTheme.typography.labelLarge)
}

/** The status line of a running action; an empty one draws nothing. */
@Composable
fun StatusText(text: String?) {
    // Both null and "" draw nothing, so callers can pass a cleared status straight in. Any other
    // text appears in the warning colour.
    if (!text.isNullOrEmpty()) Notice(text, AppPalette.warning)
}

/** A section heading or a short section note. */
@Composable
fun MaterialSectionText(text: String) = Notice(text)

/** An error line in [color]. */
@Composable
fun ErrorLabel(message: String, color: Color = AppPalette.danger) = Notice(message, color)

/** A label on the left and its value, in [color], on the right. */
@Composable
fun StatRow(label: String, value: String, color: Color = AppPalette.text) {
    // Only the label has a weight, so the value keeps its natural width at the right edge and the
    // label gets the space that is left.
    Row(Modifier.fillMaxWidth().padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), color = AppPalette.textMuted, style = MaterialTheme.typography.labelLarge)
        Text(value, color = color, style = MaterialTheme.typography.labelLarge)
    }
}

/** One revision in a list: the [current] one is marked; with [onClick] the row can be tapped. */
@Composable
fun RevisionRow(title: String, subtitle: String, current: Boolean, onClick: (() -> Unit)?) {
    // The clickable modifier is added only when onClick is non-null, so a row without it takes no
    // taps. Padding comes after it, so the tap area includes the padding.
    Column(
        Modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 12.dp, vertical = 6.dp),
    ) {
        // The current revision is marked only by the accent colour of its title.
        Text(title, color = if (current) AppPalette.accent else AppPalette.text, style = MaterialTheme.typography.labelLarge)
        Text(subtitle, color = AppPalette.textMuted, style = MaterialTheme.typography.bodyMedium)
    }
}

/** A token count with thousands separators: 12345 -> "12,345". */
fun formatTokens(count: Long): String = String.format(Locale.US, "%,d", count)

/**
 * The Int overload widens to Long, so both use the same US-locale grouping whatever the device
 * locale: for example, 1234 becomes "1,234".
 */
fun formatTokens(count: Int): String = formatTokens(count.toLong())

/**
 * The text field. It shows [text] and reports each edit through [setText]; a new [revision]
 * (or a new [text] from the caller) replaces what is typed. [fillHeight] lets it fill the height
 * its modifier gives; [secret] hides the characters.
 */
@Composable
fun BorderedTextField(
    text: String,
    setText: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    secret: Boolean = false,
    revision: Long = 0L,
    fillHeight: Boolean = false,
    background: Color = AppPalette.panel,
    borderColor: Color = AppPalette.border,
    focusedBorder: Color = AppPalette.accent,
    cursorColor: Color = AppPalette.accent,
    verticalPadding: Dp = 8.dp,
) {
    // The value, including its selection, is remembered per revision. A new revision discards it
    // and starts again from text with the cursor at the end, so "abc" starts with the selection at
    // 3..3.
    var value by remember(revision) { mutableStateOf(TextFieldValue(text, TextRange(text.length))) }
    // seen holds the last text the caller passed for this revision. It sits in a one-element
    // array, so it can be updated during composition without being snapshot state that would
    // trigger recomposition.
    val seen = remember(revision) { arrayOf(text) }
    // When the caller's text changes without a new revision, the field is reset only if that text
    // differs from what is shown. An echo of the user's own edit matches value.text, so the cursor
    // stays where it is.
    if (seen[0] != text) {
        seen[0] = text
        if (value.text != text) value = TextFieldValue(text, TextRange(text.length))
    }
    // The interaction source survives new revisions, and its focus state picks between
    // focusedBorder and borderColor.
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    // onValueChange always stores the new value, which keeps cursor and selection moves. It calls
    // setText only when the text itself changed, so moving the cursor never notifies the caller.
    // singleLine is the inverse of fillHeight, so only fields that fill their height take several
    // lines.
    BasicTextField(
        value = value,
        onValueChange = {
            val changed = it.text != value.text
            value = it
            if (changed) setText(it.text)
        },
        modifier = modifier.fillMaxWidth(),
        textStyle = MaterialTheme.typography.bodyMedium.copy(color = AppPalette.text),
        keyboardOptions = keyboardOptions,
        singleLine = !fillHeight,
        visualTransformation = if (secret) PasswordVisualTransformation() else VisualTransformation.None,
        interactionSource = interaction,
        cursorBrush = SolidColor(cursorColor),
        decorationBox = { inner ->
            Box(
                Modifier
                    .fillMaxWidth()
                    .then(if (fillHeight) Modifier.fillMaxHeight() else Modifier)
                    .background(background, RectangleShape)
                    .border(1.dp, if (focused) focusedBorder else borderColor, RectangleShape)
                    .padding(horizontal = 12.dp, vertical = verticalPadding),
            ) {
                // The placeholder is drawn in the same box as the input, under it, and only while
                // the field is empty. Because it is a separate Text, it is not masked when secret
                // is set.
                if (value.text.isEmpty()) {
                    Text(placeholder, color = AppPalette.TextDisabled, style = MaterialTheme.typography.bodyMedium)
                }
                inner()
            }
        },
    )
}

/** A text field seeded with [text]; a new [revision] seeds it again. */
@Composable
fun DialogTextField(text: String, revision: Long, onChange: (String) -> Unit, placeholder: String, modifier: Modifier = Modifier) =
    BorderedTextField(text, onChange, placeholder, modifier, revision = revision, fillHeight = true)

/** A dialog over the screen with [title] and a close mark that calls [onDismiss]. */
@Composable
fun TitledDialog(title: String, onDismiss: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    // Dismissing through the platform dialog, for example by tapping outside or pressing back,
    // calls the same onDismiss as the close mark.
    Dialog(onDismissRequest = onDismiss) {
        Column(
            Modifier
                .fillMaxWidth()
                .background(AppPalette.panel, RectangleShape)
                .border(1.dp, AppPalette.border, RectangleShape)
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The title takes the spare width so the close tile stays at the right edge, and
                // it is prefixed with "// ": for example, "NOTES" shows as "// NOTES".
                Text("// $title", Modifier.weight(1f), color = AppPalette.accent, style = MaterialTheme.typography.labelLarge)
                ClickableTile("✕", "Close", onDismiss)
            }
            content()
        }
    }
}

/** Asks to confirm [message]: [confirmLabel] calls [onConfirm], CANCEL calls [onDismiss]. */
@Composable
fun ConfirmDialog(message: String, confirmLabel: String, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    Dialog(onDismissRequest = onDismiss) {
        Column(
            Modifier
                .fillMaxWidth()
                .background(AppPalette.panel, RectangleShape)
                .border(1.dp, AppPalette.border, RectangleShape)
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            BodyText(message)
            // CANCEL is drawn as a secondary button and the confirm label as a primary one, so
            // only the confirming action is accented.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                BorderedButton("CANCEL", onDismiss, primary = false)
                BorderedButton(confirmLabel, onConfirm)
            }
        }
    }
}

/** Kit entries for bodies that hold the Composer: the arguments and masks follow the compiled call shape. */
object Components {
    /**
     * Bits in default mark arguments to replace with their defaults: 8 sets enabled to true, 16
     * sets primary to true, and 32 and 64 set color and disabledColor to Unspecified. A null
     * modifier becomes Modifier. For example, default = 24 gives an enabled primary button
     * whatever enabled and primary hold.
     */
    fun button(
        text: String, onClick: () -> Unit, modifier: Modifier?, enabled: Boolean, primary: Boolean,
        color: Color, disabledColor: Color, composer: Composer, changed: Int, default: Int,
    ) = composer.compose {
        BorderedButton(
            text, onClick, modifier ?: Modifier, default and 8 != 0 || enabled, default and 16 != 0 || primary,
            if (default and 32 != 0) Color.Unspecified else color,
            if (default and 64 != 0) Color.Unspecified else disabledColor,
        )
    }

    /**
     * The Long colours are turned into Color bit for bit through toULong, then passed on with the
     * same default bits.
     */
    fun button(
        text: String, onClick: () -> Unit, modifier: Modifier?, enabled: Boolean, primary: Boolean,
        color: Long, disabledColor: Long, composer: Composer, changed: Int, default: Int,
    ) = button(text, onClick, modifier, enabled, primary, Color(color.toULong()), Color(disabledColor.toULong()), composer, changed, default)

    /**
     * textArea applies no defaults: every argument is passed straight through. verticalPadding is
     * a Float read as dp, so 8f gives 8.dp. The keyboard options are always Default and secret is
     * always false.
     */
    fun textArea(
        text: String, revision: Long, onChange: (String) -> Unit, placeholder: String, modifier: Modifier,
        fillHeight: Boolean, background: Color, borderColor: Color, focusedBorder: Color, cursorColor: Color,
        verticalPadding: Float, composer: Composer, changed: Int, changed1: Int, default: Int,
    ) = composer.compose {
        BorderedTextField(
            text, onChange, placeholder, modifier, KeyboardOptions.Default, false, revision, fillHeight,
            background, borderColor, focusedBorder, cursorColor, verticalPadding.dp,
        )
    }
}

object Dividers {
    /**
     * When bit 1 of default is set, the rule uses its default AppPalette.border colour; otherwise
     * it uses the given color.
     */
    fun horizontal(changed: Int, default: Int, color: Color, composer: Composer) =
        composer.compose { if (default and 1 != 0) HorizontalRule() else HorizontalRule(color) }

    /**
     * The Long colour is turned into Color bit for bit, as in Components.button.
     */
    fun horizontal(changed: Int, default: Int, color: Long, composer: Composer) =
        horizontal(changed, default, Color(color.toULong()), composer)
}

object Labels {
    /**
     * A hint is drawn as a Caption, the muted body line.
     */
    fun hint(text: String, composer: Composer, changed: Int) = composer.compose { Caption(text) }
}
