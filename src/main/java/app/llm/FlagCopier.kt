package app.llm

/** Returns a copy of the config with [value] as its enabled flag. */
internal class FlagCopier(private val value: Boolean) : (EndpointLlmConfig) -> EndpointLlmConfig {
    /**
     * Only the enabled flag differs; other fields keep their values.
     */
    override fun invoke(it: EndpointLlmConfig): EndpointLlmConfig = it.copy(enabled = value)
}
