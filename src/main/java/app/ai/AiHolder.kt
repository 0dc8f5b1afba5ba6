package app.ai

import completion.CompletionViewModel

/** How the cloud sync reaches the AI view model, which is built after it (AppComponent's `{ ai }`). */
typealias AiHolder = () -> CompletionViewModel
