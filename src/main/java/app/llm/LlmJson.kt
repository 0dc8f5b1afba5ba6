package app.llm

typealias LlmJson = json.AppJson
