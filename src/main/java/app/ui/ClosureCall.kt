/*
 * Adapts CompletionViewModel.requestStart into a no-argument callback that returns Unit.
 */
package app.ui

import completion.CompletionViewModel

class ClosureCall(
    private val receiver: CompletionViewModel,
) : Function0<Unit> {
  override fun invoke() {
    receiver.requestStart()
  }
}
