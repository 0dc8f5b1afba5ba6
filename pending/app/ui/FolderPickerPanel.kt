package app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import folders.Folder
import folders.FolderPicker
import theme.Palette

/**
 * mode picks the branch. passphraseWords and store hold Folder and FolderPicker in mode 0, but
 * MutableStates in mode 1, so the names fit only mode 1.
 */
class FolderPickerPanel private constructor(
    val mode: Int,
    val folders: MutableState<*>,
    val pickedFolder: MutableState<*>,
    val draftState: MutableState<*>,
    val pathState: MutableState<*>,
    val busyState: MutableState<*>,
    val openState: MutableState<*>,
    val passphraseWords: Any,
    val store: Any
) : (c0.t_2, b1.u_2, Int) -> Unit {

    /**
     * Mode 1 shows recovery codes. folders holds the List<String> of codes, while passphraseWords
     * and store act as codesState and lastState.
     */
    constructor(
        folders: MutableState<*>,
        pickedFolder: MutableState<*>,
        draftState: MutableState<*>,
        pathState: MutableState<*>,
        busyState: MutableState<*>,
        openState: MutableState<*>,
        passphraseWords: MutableState<*>,
        store: MutableState<*>
    ) : this(1, folders, pickedFolder, draftState, pathState, busyState, openState, passphraseWords, store)

    /**
     * Mode 0 shows the picker: path bar, folder list, and footer buttons. folders holds the path
     * segments.
     */
    constructor(
        folders: MutableState<*>,
        pickedFolder: MutableState<*>,
        draftState: MutableState<*>,
        pathState: MutableState<*>,
        folder: Folder,
        picker: FolderPicker,
        busyState: MutableState<*>,
        openState: MutableState<*>
    ) : this(0, folders, pickedFolder, draftState, pathState, busyState, openState, folder, picker)

    override fun invoke(scope: c0.t_2, composer: b1.u_2, changed: Int) {
        when (mode) {
            0 -> {
                val folder = passphraseWords as Folder
                val picker = store as FolderPicker
                var dirty = changed
                // The scope bit is computed only when the caller left bits 6 clear. 4 means
                // changed, 2 means unchanged.
                if ((dirty and 6) == 0) {
                    dirty = dirty or (if (composer.f(scope)) 4 else 2)
                }
                // Skipped only when the masked value is 18: scope unchanged, 0x10 set, bit 1
                // clear.
                if (composer.N(dirty and 1, (dirty and 0x13) != 18)) {
                    val path = folders
                    val pathValue = path.value as List<*>
                    val pathChanged = composer.f(path)
                    var onPathClick = composer.K()
                    val empty = b1.n_2.a
                    // Rebuilt when the path state changes, because StateUpdater captures it.
                    if (pathChanged || onPathClick == empty) {
                        onPathClick = StateUpdater(path, 5)
                        composer.f0(onPathClick)
                    }
                    Components.pathBar(pathValue, onPathClick as (Any?) -> Unit, composer, 0)
                    Dividers.horizontal(0, 1, 0L, composer)
                    val base: Modifier = Modifier
                    val listModifier = androidx.compose.ui.platform.a_2.a(c0.t_2.b(scope, base), "folder-picker")
                    val picked = pickedFolder
                    // The select handler captures picked, draftState, pathState and path, so a
                    // change to any of them rebuilds it.
                    val selectChanged = composer.f(picked) or composer.f(draftState) or
                        composer.f(pathState) or composer.f(path)
                    var onSelect = composer.K()
                    if (selectChanged || onSelect == empty) {
                        onSelect = f0.x_2(picked, draftState, pathState, path, 1)
                        composer.f0(onSelect)
                    }
                    rb.g_2.H(listModifier, null, null, null, null, null, false, null, onSelect as (Any?) -> Unit, composer, 0)
                    Dividers.horizontal(0, 1, 0L, composer)
                    val footerModifier = androidx.compose.foundation.layout.b_2.g(
                        androidx.compose.foundation.layout.b_2.b(base, 1.0f),
                        16f,
                        10f
                    )
                    val gap = 8f

                    // footer column with the button row and the confirm button
                    val columnPolicy = c0.q_2.a(c0.j_2.g(gap), n1.c_2.r, composer, 6)
                    val columnHash = composer.T.hashCode()
                    val columnLocals = composer.l()
                    val columnModifier = n1.a_2.c(composer, footerModifier)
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
                    if (composer.S || composer.K() != columnHash) {
                        r0.a_2.n(columnHash, composer, columnHash, setHash)
                    }
                    val setModifier = m2.i_2.c
                    b1.b_2.u(composer, setModifier, columnModifier)

                    val rowPolicy = c0.k0_2.a(c0.j_2.g(gap), n1.c_2.p, composer, 6)
                    val rowHash = composer.T.hashCode()
                    val rowLocals = composer.l()
                    val rowModifier = n1.a_2.c(composer, base)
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
                    b1.b_2.u(composer, setModifier, rowModifier)

                    val cancelModifier = c0.m0_2.a()
                    // Only the picker is captured, so only a change to it rebuilds CANCEL.
                    val pickerChanged = composer.h(picker)
                    var onCancel = composer.K()
                    if (pickerChanged || onCancel == empty) {
                        onCancel = PickerAction(picker, 0)
                        composer.f0(onCancel)
                    }
                    Components.button("CANCEL", onCancel as () -> Unit, cancelModifier, false, false, 0L, 0L, composer, 24582, 104)
                    val creating = openState
                    // NEW FOLDER needs both openState and pickedFolder false. Either value must be
                    // a Boolean or the cast throws.
                    val canCreate = !(creating.value as Boolean) && !(picked.value as Boolean)
                    val newModifier = c0.m0_2.a()
                    val newFolderState = busyState
                    val newChanged = composer.f(newFolderState)
                    var onNewFolder = composer.K()
                    if (newChanged || onNewFolder == empty) {
                        // Depends only on busyState, so it is rebuilt only when that state
                        // changes.
                        onNewFolder = e0.j_2(newFolderState, 9)
                        composer.f0(onNewFolder)
                    }
                    Components.button(
                        "+ NEW FOLDER",
                        onNewFolder as () -> Unit,
                        newModifier,
                        canCreate,
                        false,
                        0L,
                        0L,
                        composer,
                        24582,
                        96
                    )
                    composer.p(true)

                    // The quotes are literal, so an empty name shows as USE "".
                    val useLabel = "USE \"${folder.name}\""
                    // USE depends only on openState. A picked folder does not disable it.
                    val canUse = !(creating.value as Boolean)
                    val useModifier = androidx.compose.ui.platform.a_2.a(
                        androidx.compose.foundation.layout.b_2.b(base, 1.0f),
                        "folder-picker-use"
                    )
                    // Both picker and folder are captured, so a change to either rebuilds the
                    // action.
                    val useChanged = composer.h(picker) or composer.h(folder)
                    var onUse = composer.K()
                    if (useChanged || onUse == empty) {
                        onUse = b1.i2_2(11, picker, folder)
                        composer.f0(onUse)
                    }
                    Components.button(useLabel, onUse as () -> Unit, useModifier, canUse, false, 0L, 0L, composer, 384, 112)
                    composer.p(true)
                } else {
                    composer.Q()
                }
            }

            else -> {
                val codesState = passphraseWords as MutableState<*>
                val lastState = store as MutableState<*>
                // Unlike mode 0, scope adds no bit. Only bits 0x11 of the raw changed decide; 16
                // means skip.
                if (composer.N(changed and 1, (changed and 0x11) != 16)) {
                    Labels.hint(
                        "Save these somewhere safe. Each can be used once to reset your passphrase. The old codes no longer work.",
                        composer,
                        0
                    )
                    composer.V(-1073914335)
                    val codes = folders
                    // One text line per code. An empty list leaves just the hint and the button.
                    // The cast assumes String elements.
                    for (code in codes.value as List<String>) {
                        val style = (composer.j(y0.x_2.a) as y0.w_2).k
                        val color = Palette.text
                        y0.v_2.b(
                            code,
                            androidx.compose.foundation.layout.b_2.h(Modifier, 0.0f, 2f, 1),
                            color,
                            0L,
                            0L,
                            null,
                            0L,
                            0,
                            false,
                            0,
                            0,
                            style,
                            composer,
                            48,
                            0,
                            65528
                        )
                    }
                    composer.p(false)
                    var onSaved = composer.K()
                    // Built only when the slot is empty. It keeps the states captured on first
                    // composition, with no change check.
                    if (onSaved == b1.n_2.a) {
                        val action = CodesSavedAction(
                            codes,
                            pickedFolder,
                            draftState,
                            pathState,
                            busyState,
                            openState,
                            codesState,
                            lastState
                        )
                        composer.f0(action)
                        onSaved = action
                    }
                    Components.button("I'VE SAVED THESE", onSaved as () -> Unit, null, false, false, 0L, 0L, composer, 54, 124)
                } else {
                    composer.Q()
                }
            }
        }
    }
}
