/*
 * Carries the outcome of probing an endpoint.
 */
package app.llm

/**
 * Defaults describe a failed probe with no models.
 */
data class Probe(val ok: Boolean = false, val error: String = "", val models: List<EndpointModel> = emptyList())
