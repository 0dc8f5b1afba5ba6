/*
 * Lets Java code fetch the serializer of VaultInitBody, the body initVault sends to create the
 * vault.
 */
package app.vault;

import kotlinx.serialization.KSerializer;

public final class VaultInitBodySerializerHolder {
    /**
     * Returns the shared VaultInitBodySerializer instance; nothing is built per call.
     */
    public final KSerializer serializer() {
        return VaultInitBody.Companion.serializer();
    }
}
