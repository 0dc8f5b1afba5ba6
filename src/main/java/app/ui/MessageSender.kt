package app.ui

import app.llm.EndpointLlmRepository

class MessageSender(
    private val sink: EndpointLlmRepository,
    private val kind: Int,
) : Function1<String, Unit> {
  override fun invoke(msg: String) {
    // Kind 0 edits the base URL and any other kind the API key. Both clear the test result.
    when (kind) {
      0 -> {
        sink.updateConfig { it.copy(baseUrl = msg) }
        sink.resetTestResult()
      }
      else -> {
        sink.updateConfig { it.copy(apiKey = msg) }
        sink.resetTestResult()
      }
    }
  }
}
