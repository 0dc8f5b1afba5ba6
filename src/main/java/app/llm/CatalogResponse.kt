package app.llm

import kotlinx.serialization.Serializable

/**
 * Response of a catalog query.
 *
 * @property models the listed models; empty when the field is absent
 */
@Serializable
data class CatalogResponse(
    val models: List<OnDeviceModel> = emptyList()
)
