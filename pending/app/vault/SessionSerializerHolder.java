package app.vault;

import serializers.ValueSerializer;

public final class SessionSerializerHolder {
    /**
     * Returns the shared EncryptedConversionBodySerializer instance; nothing is built per call.
     */
    public final ValueSerializer serializer() {
        return EncryptedConversionBodySerializer.INSTANCE;
    }
}
