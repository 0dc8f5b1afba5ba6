package app.vault;

import serializers.ValueSerializer;

public final class TokenSerializerHolder {
    public final ValueSerializer serializer() {
        // Returns the shared RecoveryResponseSerializer instance; nothing is built per call.
        return RecoveryResponseSerializer.INSTANCE;
    }
}
