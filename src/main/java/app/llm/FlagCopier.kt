package app.llm

/** Returns a copy of the config with [value] as its enabled flag. */
internal class FlagCopier(private val value: Boolean) : (LlmConfig) -> LlmConfig {
    /**
     * Only the enabled flag differs; other fields keep their values.
     */
    override fun invoke(it: LlmConfig): LlmConfig = it.copy(enabled = value)
}
