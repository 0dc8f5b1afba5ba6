/*
 * Request body that carries a single code string, encoded by CodeBodySerializer.
 */
package app.setup

import kotlinx.serialization.Serializable

@Serializable(with = CodeBodySerializer::class)
internal data class CodeBody(val code: String)
