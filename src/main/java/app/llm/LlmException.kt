package app.llm

typealias LlmException = app.api.ApiException
