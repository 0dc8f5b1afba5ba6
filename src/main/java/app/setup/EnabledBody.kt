package app.setup

import kotlinx.serialization.Serializable

/** Request body that turns the Claude subscription on or off. */
@Serializable(with = EnabledBodySerializer::class)
internal data class EnabledBody(val enabled: Boolean)

/** Request body that turns the Codex subscription on or off. */
@Serializable(with = CodexEnabledBodySerializer::class)
internal data class CodexEnabledBody(val enabled: Boolean)
