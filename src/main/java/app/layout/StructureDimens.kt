/*
 * Writes a left, top, right, bottom box into a ViewStructure as position plus width and height,
 * with zero scroll.
 */
package app.layout

import android.view.ViewStructure

internal class StructureDimens(private val structure: ViewStructure) : (Int, Int, Int, Int) -> Unit {
  override fun invoke(left: Int, top: Int, right: Int, bottom: Int) {
    structure.setDimens(left, top, 0, 0, right - left, bottom - top)
  }
}
