/*
 * On each call, reads a shared reference and returns a value chosen by kind. Kinds 0 and 1 return
 * the element itself as a BookEditor, and any other kind returns a snapshot of it as a
 * VaultRepository. An unset element throws UninitializedPropertyAccessException instead of
 * returning null.
 */
package app.network

import kotlin.jvm.internal.Ref

import app.editor.BookEditor
import app.vault.VaultRepository

internal class ProviderLambda(
  private val ref: Ref.ObjectRef<*>,
  private val kind: Int,
) : () -> Any? {
  override fun invoke(): Any? {
    when (kind) {
      0 -> {
        val novel = ref.element
          ?: throw UninitializedPropertyAccessException("lateinit property novel has not been initialized")
        return novel as BookEditor
      }
      1 -> {
        val novel = ref.element
          ?: throw UninitializedPropertyAccessException("lateinit property novel has not been initialized")
        return novel as BookEditor
      }
      else -> {
        val vault = ref.element
          ?: throw UninitializedPropertyAccessException("lateinit property vault has not been initialized")
        return (vault as VaultRepository).snapshot()
      }
    }
  }
}
