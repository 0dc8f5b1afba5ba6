/*
 * Packs the four arguments of one of nine bodies into untyped slots, and invoke casts them back
 * according to arm and draws that body with the b1.u_2 it is given. The typed secondary
 * constructors fix the arm and put each value in the slot that arm reads. The primary constructor
 * accepts any arm and any four values, so its caller must match them. Arms 1, 3 and 6 build a
 * column holding a nested row by hand: each opens a node, sets its measure policy, local map, key
 * and modifier, and closes both nodes at the end. The other arms make a single helper call, and
 * every arm returns n9.z_2.a.
 */
package app.ui.compose

import androidx.compose.foundation.layout.LayoutWeightElement
import app.billing.EntitlementInfo
import app.billing.EntitlementState
import app.editor.BookEditor
import app.llm.EndpointLlmConfig
import app.llm.EndpointLlmRepository
import app.llm.Probe
import app.theme.Colors
import app.ui.DraftStrip
import app.ui.EditorScreenKt
import app.ui.MessageAction
import app.ui.PassphraseHelper
import app.ui.ValueSetter
import folder.FolderConflict
import folder.ConflictResolution

// Composable bodies for several screens; [arm] selects which one runs.
class PanelBodies : ba.d_2 {
    /**
     * Picks the body run by invoke. The four stored arguments must hold the types that arm casts
     * them to.
     */
    @JvmField val arm: Int
    /**
     * A slot's meaning depends on arm. For example, firstArg is the onClick in arm 0 but a
     * FolderConflict in arm 5, so changing what a slot holds for one arm leaves the other arms
     * untouched.
     */
    @JvmField val firstArg: Any?
    @JvmField val secondArg: Any?
    @JvmField val thirdArg: Any?
    @JvmField val fourthArg: Any?

    constructor(firstArg: Any?, secondArg: Any?, thirdArg: Any?, fourthArg: Any?, @Suppress("UNUSED_PARAMETER") flags: Int, arm: Int) {
        // Values are stored as given, without checks. A wrong type for the arm shows up only as a
        // ClassCastException when invoke runs.
        this.arm = arm
        this.firstArg = firstArg
        this.secondArg = secondArg
        this.thirdArg = thirdArg
        this.fourthArg = fourthArg
    }

    /**
     * o must be the b1.u_2 composer in every arm. o1 is read only by arms 1, 3 and 6, which cast
     * it to Int as change flags. Every arm returns the same n9.z_2.a.
     */
    override fun invoke(o: Any?, o1: Any?): Any? {
        // Arm values 0 to 7 each have their own case. Any other value, including a negative one,
        // runs the entitlement body in else.
        when (arm) {
            0 -> {
                // Arm 0 reads the slots in order and passes b1.b_2.x(1). It does not read o1.
                val onClick = firstArg as Function0<*>
                val modifier = secondArg as n1.p
                val state = thirdArg as StatusRowState
                val interactionSource = fourthArg as e0.m_2
                val currentComposer = o as b1.u_2
                StatusRow.Content(onClick, modifier, state, interactionSource, currentComposer, b1.b_2.x(1))
            }
            1 -> {
                // Arm 1 reads secondArg first for the message, then firstArg, thirdArg and
                // fourthArg for the use, bin and discard callbacks, which matches the slot layout
                // of the five-argument constructor.
                val message = secondArg as String
                val onUse = firstArg as Function0<*>
                val onBin = thirdArg as Function0<*>
                val onDiscard = fourthArg as Function0<*>
                val currentComposer = o as b1.u_2
                // o1 must be a non-null Int here, or this cast throws before anything is drawn.
                val changed = o1 as Int
                // Bit 0 of the flags and whether bits 0–1 differ from 2 go to N. For example,
                // changed = 2 passes (0, false) and changed = 3 passes (1, true). When N returns
                // false, the else branch calls Q() in place of the body.
                if (currentComposer.N(changed and 1, (changed and 3) != 2)) {
                    // base is reused as the start of the banner, header-padding and row modifier
                    // chains.
                    val base = n1.m_2.g
                    // The "ai-remote-banner" string is attached to base first, and the result is
                    // wrapped in the background call and then the border call, so the outermost
                    // call is jb.b_2.z with width 1f and Colors.outline.
                    val bannerModifier = jb.b_2.z(
                        androidx.compose.foundation.a_2.a(
                            androidx.compose.ui.platform.a_2.a(base, "ai-remote-banner").p0(androidx.compose.foundation.layout.b_2.b),
                            Colors.surface, u1.o_2.a
                        ),
                        1f, Colors.outline
                    )
                    val columnMeasurePolicy = c0.q_2.a(c0.j_2.b, n1.c_2.r, currentComposer, 0)
                    // Long.hashCode folds the 64-bit value into 32 bits by XOR of its halves. For
                    // example, 0x1_0000_0002 gives 1 xor 2 = 3.
                    val compositeKey = java.lang.Long.hashCode(currentComposer.T)
                    // localMap and composedModifier are computed before Y() opens the node, and
                    // are written into it afterwards through b1.b_2.u.
                    val localMap = currentComposer.l()
                    val composedModifier = n1.a_2.c(currentComposer, bannerModifier)
                    val nodeFactory = m2.i_2.b
                    // Each Y() opens a node that a later p(true) closes. This column's Y() is
                    // matched by the second p(true) below, and the row's Y() by the first. Adding
                    // or removing a nested layout means adding or removing one of each.
                    currentComposer.Y()
                    // S picks how the node is obtained: true calls k with nodeFactory, and false
                    // calls i0(). The setters that follow run on both paths.
                    if (currentComposer.S) {
                        currentComposer.k(nodeFactory)
                    } else {
                        currentComposer.i0()
                    }
                    val setMeasurePolicy = m2.i_2.e
                    // The setters run in the order measure policy, local map, key, then modifier,
                    // and every node in this file repeats that order.
                    b1.b_2.u(currentComposer, setMeasurePolicy, columnMeasurePolicy)
                    val setLocalMap = m2.i_2.d
                    b1.b_2.u(currentComposer, setLocalMap, localMap)
                    val setCompositeKey = m2.i_2.f
                    // The key is only written when S is set or when K() holds a different key.
                    // Otherwise the stored value is left as is.
                    if (currentComposer.S || currentComposer.K() != compositeKey) {
                        r0.a_2.n(compositeKey, currentComposer, compositeKey, setCompositeKey)
                    }
                    val setModifier = m2.i_2.c
                    b1.b_2.u(currentComposer, setModifier, composedModifier)
                    val typographyLocal = y0.x_2.a
                    // The header uses field m of the y0.w_2 read through j(y0.x_2.a), while the
                    // message below uses field j of the same object.
                    val headerStyle = (currentComposer.j(typographyLocal) as y0.w_2).m
                    val highlight = Colors.highlight
                    val horizontalPadding = 16f
                    val verticalPadding = 12f
                    // The header, the message and the button row all share horizontalPadding, and
                    // the header and the row also share verticalPadding, so changing either value
                    // moves all of them.
                    y0.v_2.b("// ANOTHER DEVICE FINISHED A CONTINUATION",
                            androidx.compose.foundation.layout.b_2.g(base, horizontalPadding, verticalPadding), highlight, 0L, 0L, null, 0L, 0, false, 0,
                            0, headerStyle, currentComposer, 54, 0, 65528)
                    // One Separator sits between the header and the message, and another between
                    // the message and the buttons.
                    EditorScreenKt.Separator(0, 1, 0L, currentComposer)
                    val bodyStyle = (currentComposer.j(typographyLocal) as y0.w_2).j
                    val body = Colors.body
                    // The weight given to LayoutWeightElement below is 1.0, so this branch is not
                    // taken. If that weight is changed to zero or less, the message goes to
                    // d0.a_2.a.
                    if (!(1.0f > 0.0)) {
                        d0.a_2.a("invalid weight; must be greater than zero")
                    }
                    // A weight of 1.0 with fill set lets the message take the column space left
                    // over after the header, the separators and the button row.
                    y0.v_2.b(message,
                            androidx.compose.foundation.layout.b_2.f(jb.b_2.n0(androidx.compose.foundation.layout.b_2.b(LayoutWeightElement(1.0f,
                            true), 1.0f), jb.b_2.m0(currentComposer), true), horizontalPadding), body, 0L, 0L, null, 0L, 0, false, 0, 0, bodyStyle, currentComposer, 0,
                            0, 65528)
                    EditorScreenKt.Separator(0, 1, 0L, currentComposer)
                    // The row modifier applies b_2.b with 1.0f to base, then the same 16 and 12
                    // padding that the header uses.
                    val rowModifier = androidx.compose.foundation.layout.b_2.g(androidx.compose.foundation.layout.b_2.b(base,
                            1.0f), horizontalPadding, verticalPadding)
                    // Row children are spaced by c0.j_2.g(8f), and the button rows of arms 3 and 6
                    // use the same 8f spacing.
                    val rowMeasurePolicy = c0.k0_2.a(c0.j_2.g(8f), n1.c_2.p, currentComposer, 6)
                    // rowKey is read from T after the column has opened, and is not copied from
                    // compositeKey.
                    val rowKey = java.lang.Long.hashCode(currentComposer.T)
                    val rowLocalMap = currentComposer.l()
                    val rowComposedModifier = n1.a_2.c(currentComposer, rowModifier)
                    currentComposer.Y()
                    if (currentComposer.S) {
                        currentComposer.k(nodeFactory)
                    } else {
                        currentComposer.i0()
                    }
                    b1.b_2.u(currentComposer, setMeasurePolicy, rowMeasurePolicy)
                    b1.b_2.u(currentComposer, setLocalMap, rowLocalMap)
                    if (currentComposer.S || currentComposer.K() != rowKey) {
                        r0.a_2.n(rowKey, currentComposer, rowKey, setCompositeKey)
                    }
                    b1.b_2.u(currentComposer, setModifier, rowComposedModifier)
                    // The buttons come in the order USE IT, TO BIN, DISCARD, wired to firstArg,
                    // thirdArg and fourthArg in turn. The first button passes 6 and 124 as its
                    // trailing ints, and the other two pass 24582 and 108.
                    PassphraseHelper.ActionButton("USE IT", onUse, null, false, false, 0L, 0L, currentComposer, 6, 124)
                    PassphraseHelper.ActionButton("TO BIN", onBin, null, false, false, 0L, 0L, currentComposer, 24582, 108)
                    PassphraseHelper.ActionButton("DISCARD", onDiscard, null, false, false, 0L, 0L, currentComposer, 24582, 108)
                    // The first call closes the button row and the second closes the banner
                    // column, in reverse order of opening.
                    currentComposer.p(true)
                    currentComposer.p(true)
                } else {
                    // The slot casts above the if run on both paths, so a wrong slot type throws
                    // even when Q() is taken.
                    currentComposer.Q()
                }
            }
            2 -> {
                // thirdArg is passed to OptionList without a cast, so any value, including null,
                // reaches it.
                val items = firstArg as List<*>
                val onSelect = fourthArg as ba.b_2
                val modifier = secondArg as n1.p
                val currentComposer = o as b1.u_2
                // 3079 is 0xC07, which sets bits 0, 1, 2, 10 and 11. This arm does not read o1.
                val changedFlags = b1.b_2.x(3079)
                PassphraseHelper.OptionList(items, thirdArg, onSelect, modifier, currentComposer, changedFlags)
            }
            3 -> {
                // Arm 3 uses the same slot layout as arm 1: the title in secondArg, cancel in
                // firstArg, the confirm label in thirdArg and the confirm action in fourthArg.
                val title = secondArg as String
                val onCancel = firstArg as Function0<*>
                val confirmText = thirdArg as String
                val onConfirm = fourthArg as Function0<*>
                val currentComposer = o as b1.u_2
                val changed = o1 as Int
                // The same flag test as arm 1. When N returns false, the card is skipped through
                // Q().
                if (currentComposer.N(changed and 1, (changed and 3) != 2)) {
                    val surface = Colors.surface
                    val shape = u1.o_2.a
                    val base = n1.m_2.g
                    // The card chain is the background, then a border of width 1f in
                    // Colors.outline, then 20f padding from b_2.f. Arm 6 builds the same chain.
                    val cardModifier = androidx.compose.foundation.layout.b_2.f(jb.b_2.z(androidx.compose.foundation.a_2.a(base,
                            surface, shape), 1f, Colors.outline), 20f)
                    // Column children are spaced by c0.j_2.g(16f), whereas the banner column in
                    // arm 1 uses c0.j_2.b.
                    val columnMeasurePolicy = c0.q_2.a(c0.j_2.g(16f), n1.c_2.r, currentComposer, 6)
                    val compositeKey = java.lang.Long.hashCode(currentComposer.T)
                    val localMap = currentComposer.l()
                    val composedModifier = n1.a_2.c(currentComposer, cardModifier)
                    val nodeFactory = m2.i_2.b
                    currentComposer.Y()
                    if (currentComposer.S) {
                        currentComposer.k(nodeFactory)
                    } else {
                        currentComposer.i0()
                    }
                    val setMeasurePolicy = m2.i_2.e
                    b1.b_2.u(currentComposer, setMeasurePolicy, columnMeasurePolicy)
                    val setLocalMap = m2.i_2.d
                    b1.b_2.u(currentComposer, setLocalMap, localMap)
                    val setCompositeKey = m2.i_2.f
                    if (currentComposer.S || currentComposer.K() != compositeKey) {
                        r0.a_2.n(compositeKey, currentComposer, compositeKey, setCompositeKey)
                    }
                    val setModifier = m2.i_2.c
                    b1.b_2.u(currentComposer, setModifier, composedModifier)
                    val titleStyle = (currentComposer.j(y0.x_2.a) as y0.w_2).k
                    // The title is drawn with a null modifier, in Colors.foreground, using field k
                    // of the y0.w_2 style.
                    y0.v_2.b(title, null, Colors.foreground, 0L, 0L, null, 0L, 0, false, 0, 0, titleStyle, currentComposer, 384, 0, 65530)
                    val rowMeasurePolicy = c0.k0_2.a(c0.j_2.g(8f), n1.c_2.p, currentComposer, 6)
                    val rowKey = java.lang.Long.hashCode(currentComposer.T)
                    val rowLocalMap = currentComposer.l()
                    // This button row has no padding and is composed from base alone.
                    val rowComposedModifier = n1.a_2.c(currentComposer, base)
                    currentComposer.Y()
                    if (currentComposer.S) {
                        currentComposer.k(nodeFactory)
                    } else {
                        currentComposer.i0()
                    }
                    b1.b_2.u(currentComposer, setMeasurePolicy, rowMeasurePolicy)
                    b1.b_2.u(currentComposer, setLocalMap, rowLocalMap)
                    if (currentComposer.S || currentComposer.K() != rowKey) {
                        r0.a_2.n(rowKey, currentComposer, rowKey, setCompositeKey)
                    }
                    b1.b_2.u(currentComposer, setModifier, rowComposedModifier)
                    // CANCEL always comes before the confirm button, and the confirm label is
                    // whatever String the caller stored in thirdArg.
                    PassphraseHelper.ActionButton("CANCEL", onCancel, null, false, false, 0L, 0L, currentComposer, 24582, 108)
                    PassphraseHelper.ActionButton(confirmText, onConfirm, null, false, false, 0L, 0L, currentComposer, 0, 124)
                    currentComposer.p(true)
                    currentComposer.p(true)
                } else {
                    currentComposer.Q()
                }
            }
            4 -> {
                // Arm 4 reads thirdArg as the editor and firstArg as onClose, matching the slots
                // that the arm 4 constructor fills. 3073 is 0xC01, which sets bits 0, 10 and 11.
                val editor = thirdArg as BookEditor
                val modifier = secondArg as n1.p
                val destination = fourthArg as j3.f
                val onClose = firstArg as Function0<*>
                val currentComposer = o as b1.u_2
                DraftStrip.Render(editor, modifier, destination, onClose, currentComposer, b1.b_2.x(3073))
            }
            5 -> {
                // Arm 5 has no typed constructor, so only the primary constructor builds it, with
                // the slots in the order conflict, label, option, callback.
                val conflict = firstArg as FolderConflict
                val label = secondArg as String
                val option = thirdArg as ConflictResolution
                val onChoice = fourthArg as ba.b_2
                val currentComposer = o as b1.u_2
                PassphraseHelper.FolderConflictPanel(conflict, label, option, onChoice, currentComposer, b1.b_2.x(1))
            }
            6 -> {
                // The arm 6 slots follow its four-argument constructor: onCancel in firstArg,
                // folderName in secondArg, onCreate in thirdArg and nameState in fourthArg.
                val folderName = secondArg as String
                val onCreate = thirdArg as ba.b_2
                val nameState = fourthArg as b1.j1_2
                val onCancel = firstArg as Function0<*>
                val currentComposer = o as b1.u_2
                val changed = o1 as Int
                if (currentComposer.N(changed and 1, (changed and 3) != 2)) {
                    val surface = Colors.surface
                    val shape = u1.o_2.a
                    val base = n1.m_2.g
                    val background = androidx.compose.foundation.a_2.a(base, surface, shape)
                    val outline = Colors.outline
                    // This is the same card chain as arm 3, but the outline color is kept in a
                    // local so that the header text can reuse it.
                    val cardModifier = androidx.compose.foundation.layout.b_2.f(jb.b_2.z(background, 1f, outline), 20f)
                    val columnMeasurePolicy = c0.q_2.a(c0.j_2.g(16f), n1.c_2.r, currentComposer, 6)
                    val compositeKey = java.lang.Long.hashCode(currentComposer.T)
                    val localMap = currentComposer.l()
                    val composedModifier = n1.a_2.c(currentComposer, cardModifier)
                    val nodeFactory = m2.i_2.b
                    currentComposer.Y()
                    if (currentComposer.S) {
                        currentComposer.k(nodeFactory)
                    } else {
                        currentComposer.i0()
                    }
                    val setMeasurePolicy = m2.i_2.e
                    b1.b_2.u(currentComposer, setMeasurePolicy, columnMeasurePolicy)
                    val setLocalMap = m2.i_2.d
                    b1.b_2.u(currentComposer, setLocalMap, localMap)
                    val setCompositeKey = m2.i_2.f
                    if (currentComposer.S || currentComposer.K() != compositeKey) {
                        r0.a_2.n(compositeKey, currentComposer, compositeKey, setCompositeKey)
                    }
                    val setModifier = m2.i_2.c
                    b1.b_2.u(currentComposer, setModifier, composedModifier)
                    // The header is drawn in the outline color with style field m, the same field
                    // the banner header uses in arm 1.
                    y0.v_2.b("// NEW FOLDER", null, outline, 0L, 0L, null, 0L, 0, false, 0, 0,
                            (currentComposer.j(y0.x_2.a) as y0.w_2).m, currentComposer, 384, 0, 65530)
                    // The cast to String throws if nameState holds null or any other type.
                    val value = nameState.value as String
                    // A ValueSetter is built only when K() returns the b1.n_2.a marker. It is
                    // keyed on nothing, so a later change to nameState does not rebuild it.
                    var rememberedSetter = currentComposer.K()
                    val empty = b1.n_2.a
                    if (rememberedSetter === empty) {
                        rememberedSetter = ValueSetter(nameState, 4)
                        currentComposer.f0(rememberedSetter)
                    }
                    // This cast throws if the stored value is of any type other than ba.b_2.
                    val onValueChange = rememberedSetter as ba.b_2
                    // `or` is used rather than `||` so that both f() calls run on every pass. With
                    // `||`, a true result for folderName would skip the check on onCreate.
                    val submitKeysChanged = currentComposer.f(folderName) or currentComposer.f(onCreate)
                    var onSubmit = currentComposer.K()
                    // The submit action is rebuilt when either folderName or onCreate changes, or
                    // when no value was stored yet.
                    if (submitKeysChanged || onSubmit === empty) {
                        // For example, if folderName changes from "a" to "ab" while onCreate stays
                        // the same, submitKeysChanged is true and a new MessageAction holding "ab"
                        // is stored.
                        onSubmit = MessageAction(folderName, onCreate)
                        currentComposer.f0(onSubmit)
                    }
                    // TextInput shows the value read from nameState, sends edits through the
                    // remembered setter, and submits through the MessageAction built from
                    // folderName, under the label "Folder name".
                    PassphraseHelper.TextInput(value, onValueChange, "Folder name", null, false, null, onSubmit as Function0<*>, currentComposer, 48, 56)
                    val rowMeasurePolicy = c0.k0_2.a(c0.j_2.g(8f), n1.c_2.p, currentComposer, 6)
                    val rowKey = java.lang.Long.hashCode(currentComposer.T)
                    val rowLocalMap = currentComposer.l()
                    val rowComposedModifier = n1.a_2.c(currentComposer, base)
                    currentComposer.Y()
                    if (currentComposer.S) {
                        currentComposer.k(nodeFactory)
                    } else {
                        currentComposer.i0()
                    }
                    b1.b_2.u(currentComposer, setMeasurePolicy, rowMeasurePolicy)
                    b1.b_2.u(currentComposer, setLocalMap, rowLocalMap)
                    if (currentComposer.S || currentComposer.K() != rowKey) {
                        r0.a_2.n(rowKey, currentComposer, rowKey, setCompositeKey)
                    }
                    b1.b_2.u(currentComposer, setModifier, rowComposedModifier)
                    PassphraseHelper.ActionButton("CANCEL", onCancel, null, false, false, 0L, 0L, currentComposer, 24582, 108)
                    // folderName is the constructor argument, not the text typed into nameState.
                    // An empty folderName passes false as the CREATE button's enabled flag.
                    val canCreate = folderName.length > 0
                    // The keys are checked in the order onCreate, folderName, which is the reverse
                    // of the submit check above.
                    val createKeysChanged = currentComposer.f(onCreate) or currentComposer.f(folderName)
                    var onCreateClick = currentComposer.K()
                    if (createKeysChanged || onCreateClick === empty) {
                        // Same keys as the submit action, but the arguments reach MessageAction in
                        // the opposite order.
                        onCreateClick = MessageAction(onCreate, folderName)
                        currentComposer.f0(onCreateClick)
                    }
                    // canCreate fills the fourth argument, which every other ActionButton in this
                    // file sets to false. For example, a folderName of "Drafts" passes true.
                    PassphraseHelper.ActionButton("CREATE", onCreateClick as Function0<*>, null, canCreate, false, 0L, 0L, currentComposer, 0, 116)
                    currentComposer.p(true)
                    currentComposer.p(true)
                } else {
                    // On this path nameState.value is never read, so its String cast cannot throw.
                    currentComposer.Q()
                }
            }
            7 -> {
                // Arm 7 has no typed constructor. firstArg to fourthArg must hold the repository,
                // config, probe and ma.a0_2 in that order, and x(1) is passed.
                val repository = firstArg as EndpointLlmRepository
                val config = secondArg as EndpointLlmConfig
                val probe = thirdArg as Probe
                val scope = fourthArg as ma.a0_2
                val currentComposer = o as b1.u_2
                PassphraseHelper.LlmProbeSection(repository, config, probe, scope, currentComposer, b1.b_2.x(1))
            }
            else -> {
                // Any arm outside 0 to 7 lands here. The slots hold the entitlement state, the
                // status text, the info and the action, and 55 is 0x37, which sets bits 0, 1, 2, 4
                // and 5.
                val entitlement = firstArg as EntitlementState
                val status = secondArg as String
                val info = thirdArg as EntitlementInfo
                val onAction = fourthArg as ba.b_2
                val currentComposer = o as b1.u_2
                PassphraseHelper.EntitlementSection(entitlement, status, info, onAction, currentComposer, b1.b_2.x(55))
            }
        }
        // All arms fall through to this single return, and no arm returns early.
        return n9.z_2.a
    }

    /**
     * Always arm 6. onCancel is stored first in slot order even though it is the last parameter.
     */
    constructor(folderName: String, onCreate: ba.b_2, nameState: b1.j1_2, onCancel: Function0<*>) {
        arm = 6
        secondArg = folderName
        thirdArg = onCreate
        fourthArg = nameState
        firstArg = onCancel
    }

    /**
     * Shared by arms 1 and 3, which read thirdArg differently. Arm 1 casts it to Function0 (the TO
     * BIN action) and arm 3 casts it to String (the confirm label), so `other` must match the arm
     * passed, or invoke fails with a ClassCastException.
     */
    constructor(text: String, function: Function0<*>, other: Any?, onDiscardOrConfirm: Function0<*>, arm: Int) {
        // arm is stored unchecked. Any value other than 1 or 3 makes invoke cast these slots to
        // that arm's types instead.
        this.arm = arm
        secondArg = text
        firstArg = function
        thirdArg = other
        fourthArg = onDiscardOrConfirm
    }

    /**
     * Always arm 2. selection is passed on untyped, and flags is ignored.
     */
    constructor(items: List<*>, selection: Any?, onSelect: ba.b_2, modifier: n1.p, @Suppress("UNUSED_PARAMETER") flags: Int) {
        // The slots match what arm 2 reads in invoke: items first, modifier second, selection
        // third and onSelect fourth.
        arm = 2
        firstArg = items
        thirdArg = selection
        fourthArg = onSelect
        secondArg = modifier
    }

    /**
     * Always arm 4. flags is ignored.
     */
    constructor(editor: BookEditor, modifier: n1.p, destination: j3.f, onClose: Function0<*>, @Suppress("UNUSED_PARAMETER") flags: Int) {
        // The slots match what arm 4 reads: onClose first, modifier second, editor third and
        // destination fourth.
        arm = 4
        thirdArg = editor
        secondArg = modifier
        fourthArg = destination
        firstArg = onClose
    }
}
