/*
 * Each tab carries a lowercase key, kept separate from the constant's name.
 */
package editor

/** Tabs of the editor's side panel; [key] is what "pelnenex_side_panel" stores. */
enum class SidePanel(val key: String) {
    Inspiration("inspiration"),
    Draft("draft"),
}
