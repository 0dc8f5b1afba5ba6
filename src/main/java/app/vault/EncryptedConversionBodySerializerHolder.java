/*
 * Lets Java code fetch the kotlinx.serialization serializer of EncryptedConversionBody, the body
 * VaultBooks.convert sends when encrypting.
 */
package app.vault;

import kotlinx.serialization.KSerializer;

public final class EncryptedConversionBodySerializerHolder {
    /**
     * Returns the shared EncryptedConversionBodySerializer instance; nothing is built per call.
     */
    public final KSerializer serializer() {
        return EncryptedConversionBody.Companion.serializer();
    }
}
