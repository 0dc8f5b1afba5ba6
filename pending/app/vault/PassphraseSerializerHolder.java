package app.vault;

import serializers.ValueSerializer;

public final class PassphraseSerializerHolder {
    /**
     * Returns the shared PlainConversionBodySerializer instance; nothing is built per call.
     */
    public final ValueSerializer serializer() {
        return PlainConversionBodySerializer.INSTANCE;
    }
}
