/*
 * Lets Java code fetch the kotlinx.serialization serializer of EmailInfo through its companion
 * object.
 */
package app.vault;

import kotlinx.serialization.KSerializer;

public final class EmailInfoSerializerHolder {
    /**
     * Returns the shared EmailInfoSerializer instance; nothing is built per call.
     */
    public final KSerializer serializer() {
        return EmailInfo.Companion.serializer();
    }
}
