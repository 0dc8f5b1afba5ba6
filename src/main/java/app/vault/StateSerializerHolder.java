package app.vault;

import kotlinx.serialization.KSerializer;

public final class StateSerializerHolder {
    /**
     * Returns the shared EmailInfoSerializer instance; nothing is built per call.
     */
    public final KSerializer serializer() {
        return EmailInfo.Companion.serializer();
    }
}
