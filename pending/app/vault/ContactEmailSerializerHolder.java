package app.vault;

import serializers.ValueSerializer;

public final class ContactEmailSerializerHolder {
    /**
     * Returns the shared ContactEmailBodySerializer instance; nothing is built per call.
     */
    public final ValueSerializer serializer() {
        return ContactEmailBodySerializer.INSTANCE;
    }
}
