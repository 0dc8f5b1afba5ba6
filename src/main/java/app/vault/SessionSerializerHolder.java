package app.vault;

import kotlinx.serialization.KSerializer;

public final class SessionSerializerHolder {
    /**
     * Returns the shared EncryptedConversionBodySerializer instance; nothing is built per call.
     */
    public final KSerializer serializer() {
        return EncryptedConversionBody.Companion.serializer();
    }
}
