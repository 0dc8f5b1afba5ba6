package app.ui

import app.llm.LlmRepository

class MessageSender(
    private val sink: LlmRepository,
    private val kind: Int,
) : Function1<String, Unit> {
  override fun invoke(msg: String) {
    // Kind 0 edits codexModel and any other kind edits silenceMs. Both clear the test result.
    when (kind) {
      0 -> {
        sink.updateConfig { it.copy(codexModel = msg) }
        sink.resetTestResult()
      }
      else -> {
        sink.updateConfig { it.copy(silenceMs = msg) }
        sink.resetTestResult()
      }
    }
  }
}
