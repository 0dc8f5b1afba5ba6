/*
 * Lets Java code fetch the kotlinx.serialization serializer of CachedVault through the data
 * class's companion object.
 */
package app.vault;

import kotlinx.serialization.KSerializer;

public final class CachedVaultSerializerHolder {
    /**
     * Returns the shared CachedVaultSerializer instance; nothing is built per call.
     */
    public final KSerializer serializer() {
        return CachedVault.Companion.serializer();
    }
}
