package json

typealias LlmJson = json.AppJson
