/*
 * Returns the serializer held by ContactEmailBody's companion object.
 */
package app.vault;

import kotlinx.serialization.KSerializer;

public final class ContactEmailSerializerHolder {
    public final KSerializer serializer() {
        return ContactEmailBody.Companion.serializer();
    }
}
