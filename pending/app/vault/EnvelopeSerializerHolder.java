package app.vault;

import serializers.ValueSerializer;

public final class EnvelopeSerializerHolder {
    /**
     * Returns the shared VaultStatusResponseSerializer instance; nothing is built per call.
     */
    public final ValueSerializer serializer() {
        return VaultStatusResponseSerializer.INSTANCE;
    }
}
