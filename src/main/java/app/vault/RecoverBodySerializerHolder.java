/*
 * Lets Java code fetch the serializer of RecoverBody, the body recoverVault sends with the
 * recovery code.
 */
package app.vault;

import kotlinx.serialization.KSerializer;

public final class RecoverBodySerializerHolder {
    public final KSerializer serializer() {
        // Returns the shared RecoverBodySerializer instance; nothing is built per call.
        return RecoverBody.Companion.serializer();
    }
}
