/*
 * Starts a new extras map filled with another instance's entries.
 */
package extras

internal class MutableCreationExtras(
    initialExtras: CreationExtras,
) : CreationExtras() {
    init {
        extras += initialExtras.extras
    }
}
