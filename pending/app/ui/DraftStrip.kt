package app.ui

import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import theme.Palette
import writing.DraftState
import writing.WritingStore

/**
 * Used below as the minimum field height in dp, not as a width.
 */
val maxWidth: Float = 110.0f

fun showDraftStrip(
    store: WritingStore,
    modifier: Modifier,
    fieldHeight: Dp?,
    onAccept: () -> Unit,
    composer: b1.u_2,
    changed: Int
) {
    composer.W(-2083020412)
    // Store and fieldHeight add 4 and 256 when changed, or 2 and 128 when unchanged. 0x30 is
    // always set.
    val dirty = changed or (if (composer.h(store)) 4 else 2) or 0x30 or (if (composer.f(fieldHeight)) 256 else 128)
    val usedModifier: Modifier
    // Masking with 0x493 and comparing to 1170 skips the body only when store and height are
    // unchanged, bit 1024 comes in via changed, and bit 1 is clear.
    if (composer.N(dirty and 1, (dirty and 0x493) != 1170)) {
        val draft = b1.b_2.j(store.draft, composer)
        // Blank or whitespace-only text disables both ACCEPT and DISCARD.
        val enabled = !(draft.value as DraftState).text.isBlank()
        val base: Modifier = Modifier
        val stripModifier = androidx.compose.foundation.layout.b_2.b(
            androidx.compose.ui.platform.a_2.a(base, "draft-strip"),
            1.0f
        )
        val panel = Palette.panel
        val background = androidx.compose.foundation.a_2.a(stripModifier, panel, u1.o_2.a)

        // column holding the header row and the text field
        val columnPolicy = c0.q_2.a(c0.j_2.b, n1.c_2.r, composer, 0)
        val columnHash = composer.T.hashCode()
        val columnLocals = composer.l()
        val columnModifier = n1.a_2.c(composer, background)
        val factory = m2.i_2.b
        composer.Y()
        if (composer.S) {
            composer.k(factory)
        } else {
            composer.i0()
        }
        val setPolicy = m2.i_2.e
        b1.b_2.u(composer, setPolicy, columnPolicy)
        val setLocals = m2.i_2.d
        b1.b_2.u(composer, setLocals, columnLocals)
        val setHash = m2.i_2.f
        // The hash is written on the S path or when the stored value differs, so an unchanged hash
        // costs no write.
        if (composer.S || composer.K() != columnHash) {
            r0.a_2.n(columnHash, composer, columnHash, setHash)
        }
        val setModifier = m2.i_2.c
        b1.b_2.u(composer, setModifier, columnModifier)
        val border = Palette.border
        Dividers.horizontal(0, 0, border, composer)

        // header row with the label and both buttons
        val rowBase = androidx.compose.foundation.layout.b_2.b(base, 1.0f)
        val horizontal = 12f
        val vertical = 6f
        val rowModifier = androidx.compose.foundation.layout.b_2.g(rowBase, horizontal, vertical)
        val centerVertically = n1.c_2.q
        val gap = 8f
        // The gap of 8 is reused below as the field's bottom spacing.
        val rowPolicy = c0.k0_2.a(c0.j_2.g(gap), centerVertically, composer, 54)
        val rowHash = composer.T.hashCode()
        val rowLocals = composer.l()
        val rowNodeModifier = n1.a_2.c(composer, rowModifier)
        composer.Y()
        if (composer.S) {
            composer.k(factory)
        } else {
            composer.i0()
        }
        b1.b_2.u(composer, setPolicy, rowPolicy)
        b1.b_2.u(composer, setLocals, rowLocals)
        if (composer.S || composer.K() != rowHash) {
            r0.a_2.n(rowHash, composer, rowHash, setHash)
        }
        b1.b_2.u(composer, setModifier, rowNodeModifier)
        val labelStyle = (composer.j(y0.x_2.a) as y0.w_2).m
        val muted = Palette.textMuted
        if (!(1.0f > 0.0)) {
            d0.a_2.a("invalid weight; must be greater than zero")
        }
        y0.v_2.b(
            "// DRAFT",
            LayoutWeightElement(1.0f, true),
            muted,
            0L,
            0L,
            null,
            0L,
            0,
            false,
            0,
            0,
            labelStyle,
            composer,
            6,
            0,
            65528
        )

        val accent = Palette.accent
        val acceptModifier = androidx.compose.ui.platform.a_2.a(base, "accept-draft")
        val acceptChanged = composer.h(store)
        var acceptAction = composer.K()
        val empty = b1.n_2.a
        if (acceptChanged || acceptAction == empty) {
            acceptAction = b1.i2_2(8, store, onAccept)
            composer.f0(acceptAction)
        }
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

        val discardChanged = composer.h(store)
        var discardAction = composer.K()
        var hasHeight = false
        if (discardChanged || discardAction == empty) {
            // A bound reference to store, so its identity follows store alone.
            discardAction = store::discardDraft
            composer.f0(discardAction)
        }
        val danger = Palette.danger
        val dangerMuted = Palette.dangerMuted
        val discardModifier = androidx.compose.ui.platform.a_2.a(base, "discard-draft")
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
        composer.p(true)

        val text = (draft.value as DraftState).text
        val revision = (draft.value as DraftState).revision
        val updateChanged = composer.h(store)
        var updateAction = composer.K()
        if (updateChanged || updateAction == empty) {
            val reference = store::updateDraft
            composer.f0(reference)
            updateAction = reference
        }
        val update = updateAction as (String) -> Unit
        // Tells textArea whether a fixed height was supplied.
        if (fieldHeight != null) {
            hasHeight = true
        }
        val fieldBase = androidx.compose.foundation.layout.b_2.b(base, 1.0f)
        // a given height is never allowed below the minimum
        val heightModifier: Modifier = if (fieldHeight != null) {
            // For example, 80.dp is raised to 110.dp, while 150.dp stays 150.dp.
            val minHeight = Dp(maxWidth)
            androidx.compose.foundation.layout.b_2.c(
                base,
                (if (fieldHeight >= minHeight) fieldHeight else minHeight).value
            )
        } else {
            androidx.compose.foundation.layout.b_2.e(1, 0.0f)
        }
        // Reuses horizontal (12) so the field lines up with the header row, and gap (8) below it.
        val fieldModifier = androidx.compose.ui.platform.a_2.a(
            androidx.compose.foundation.layout.b_2.j(
                androidx.compose.foundation.layout.b_2.h(
                    fieldBase.then(heightModifier),
                    horizontal,
                    0.0f,
                    2
                ),
                0.0f,
                0.0f,
                0.0f,
                gap,
                7
            ),
            "draft-field"
        )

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
        composer.p(true)
        // After a full pass the restart lambda receives base. The caller's modifier is passed on
        // only when the body was skipped.
        usedModifier = base
    } else {
        composer.Q()
        usedModifier = modifier
    }
    // Captures the original changed, not dirty, so a restart recomputes the bits from scratch.
    val restartScope = composer.r()
    if (restartScope != null) {
        restartScope.d = f0.w_2(store, usedModifier, fieldHeight, onAccept, changed)
    }
}
