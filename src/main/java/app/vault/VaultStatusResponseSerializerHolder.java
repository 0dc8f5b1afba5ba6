/*
 * Lets Java code fetch the serializer of VaultStatusResponse, the status that initVault also hands
 * to cacheVault.
 */
package app.vault;

import kotlinx.serialization.KSerializer;

public final class VaultStatusResponseSerializerHolder {
    /**
     * Returns the shared VaultStatusResponseSerializer instance; nothing is built per call.
     */
    public final KSerializer serializer() {
        return VaultStatusResponse.Companion.serializer();
    }
}
