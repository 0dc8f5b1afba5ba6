package app.vault;

import serializers.ValueSerializer;

public final class SettingsSerializerHolder {
    public final ValueSerializer serializer() {
        // Returns the shared RecoverBodySerializer instance; nothing is built per call.
        return RecoverBodySerializer.INSTANCE;
    }
}
