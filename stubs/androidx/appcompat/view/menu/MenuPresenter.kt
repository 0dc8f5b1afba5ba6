// Stand-in for appcompat's menu presenter callback (appcompat is an AAR on Google's Maven, not
// reachable here): only the callback type and the menu it is told about.
package androidx.appcompat.view.menu

/** An options or sub menu. */
open class MenuBuilder

/**
 * Unlike appcompat's MenuPresenter, this one declares none of the presenter's own methods, only
 * the Callback type.
 */
interface MenuPresenter {
    interface Callback {
        fun onCloseMenu(menu: MenuBuilder, allMenusAreClosing: Boolean)
        fun onOpenSubMenu(subMenu: MenuBuilder): Boolean
    }
}
