package app.serialization

typealias LlmJson = json.AppJson
