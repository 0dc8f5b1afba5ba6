/*
 * Pairs a model id with the label shown for it.
 */
package app.llm

data class EndpointModel(val id: String, val label: String)
