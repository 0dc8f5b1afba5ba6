package app.vault;

import serializers.ValueSerializer;

public final class BlobSerializerHolder {
    /**
     * Returns the shared CachedVaultSerializer instance; nothing is built per call.
     */
    public final ValueSerializer serializer() {
        return CachedVaultSerializer.INSTANCE;
    }
}
