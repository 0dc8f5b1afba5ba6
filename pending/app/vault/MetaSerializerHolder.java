package app.vault;

import serializers.ValueSerializer;

public final class MetaSerializerHolder {
    /**
     * Returns the shared VaultInitBodySerializer instance; nothing is built per call.
     */
    public final ValueSerializer serializer() {
        return VaultInitBodySerializer.INSTANCE;
    }
}
