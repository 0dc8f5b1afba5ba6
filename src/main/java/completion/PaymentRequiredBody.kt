package completion

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Body of a 402 Payment Required response. [tokens] is optional and may be absent.
 */
@Serializable
@SerialName("com.example.app.core.completion.PaymentRequiredBody")
public data class PaymentRequiredBody(
    public val tokens: UsagePayload? = null,
)
