package app.vault;

import serializers.ValueSerializer;

public final class StateSerializerHolder {
    /**
     * Returns the shared EmailInfoSerializer instance; nothing is built per call.
     */
    public final ValueSerializer serializer() {
        return EmailInfoSerializer.INSTANCE;
    }
}
