package app.vault;

import kotlinx.serialization.KSerializer;

public final class MetaSerializerHolder {
    /**
     * Returns the shared VaultInitBodySerializer instance; nothing is built per call.
     */
    public final KSerializer serializer() {
        return VaultInitBody.Companion.serializer();
    }
}
