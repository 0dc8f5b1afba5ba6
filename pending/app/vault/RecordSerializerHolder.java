package app.vault;

import serializers.ValueSerializer;

public final class RecordSerializerHolder {
    public final ValueSerializer serializer() {
        // Returns the shared RecoverySlotSerializer instance; nothing is built per call.
        return RecoverySlotSerializer.INSTANCE;
    }
}
