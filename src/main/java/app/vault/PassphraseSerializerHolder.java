package app.vault;

import kotlinx.serialization.KSerializer;

public final class PassphraseSerializerHolder {
    /**
     * Returns the shared PlainConversionBodySerializer instance; nothing is built per call.
     */
    public final KSerializer serializer() {
        return PlainConversionBodySerializer.INSTANCE;
    }
}
