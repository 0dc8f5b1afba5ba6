/*
 * Fills an Android Menu from the model returned by modelProvider, clearing the menu first; a null
 * model leaves the menu untouched and returns false. Action items get consecutive ids starting at
 * 1, always-shown placement and a MenuItemClickAction tied to this binder. On API 28 and above,
 * l0.h_2 items are added through a4.e_2.b with anchorView's context, and l0.f entries only raise
 * the group id.
 */
package app.textmenu

import android.os.Build
import android.view.Menu
import android.view.MenuItem
import android.view.View

class MenuBinder(
    val source: ContextMenuHost,
    val modelProvider: BuilderSupplier,
    val secondaryProvider: BuilderSupplier,
    val anchorView: View,
) {
    fun populateMenu(menu: Menu): Boolean {
        val model = modelProvider.invoke() as l0.c_2? ?: return false
        menu.clear()
        val items = model.a
        val size = items.size
        // Ids advance only for items actually added, so a sequence of action, separator, action
        // gives ids 1 and 2 in groups 1 and 2.
        var itemId = 1
        var groupId = 1
        for (i in 0 until size) {
            val item = items[i]
            val nextId: Int
            if (item is l0.d_2) {
                nextId = itemId + 1
                val menuItem = menu.add(groupId, itemId, itemId, item.b)
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                menuItem.setOnMenuItemClickListener(MenuItemClickAction(0, item, this))
            } else {
                if (item !is l0.h_2) {
                    // a separator starts a new group
                    if (item is l0.f) {
                        groupId++
                    }
                    continue
                }
                if (Build.VERSION.SDK_INT < 28) {
                    continue
                }
                nextId = itemId + 1
                a4.e_2.b(menu, itemId, anchorView.context, item.b, item.c)
            }
            itemId = nextId
        }
        return true
    }
}
