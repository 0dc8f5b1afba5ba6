package app.json

typealias LlmJson = json.AppJson
