/*
 * Lets Java code fetch the serializer of RecoveryResponse, from which recoverVault reads its salt
 * and wrapped keys.
 */
package app.vault;

import kotlinx.serialization.KSerializer;

public final class RecoveryResponseSerializerHolder {
    public final KSerializer serializer() {
        // Returns the shared RecoveryResponseSerializer instance; nothing is built per call.
        return RecoveryResponse.Companion.serializer();
    }
}
