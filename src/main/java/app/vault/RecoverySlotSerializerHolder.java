/*
 * Lets Java code fetch RecoverySlot's serializer, the per-code entry of VaultInitBody, from
 * RecoverySlotSerializer.
 */
package app.vault;

import kotlinx.serialization.KSerializer;

public final class RecoverySlotSerializerHolder {
    public final KSerializer serializer() {
        // Returns the shared RecoverySlotSerializer instance; nothing is built per call.
        return RecoverySlotSerializer.INSTANCE;
    }
}
