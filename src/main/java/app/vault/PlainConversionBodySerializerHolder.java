/*
 * Lets Java code fetch the serializer of PlainConversionBody, taken from the
 * PlainConversionBodySerializer object rather than a companion.
 */
package app.vault;

import kotlinx.serialization.KSerializer;

public final class PlainConversionBodySerializerHolder {
    /**
     * Returns the shared PlainConversionBodySerializer instance; nothing is built per call.
     */
    public final KSerializer serializer() {
        return PlainConversionBodySerializer.INSTANCE;
    }
}
