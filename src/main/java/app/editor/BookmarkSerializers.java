/*
 * Exposes the bookmark KSerializer through an instance method.
 */
package app.editor;

import kotlinx.serialization.KSerializer;

public final class BookmarkSerializers {

    /**
     * Always returns the single shared BookmarkSerializer instance, whatever the caller.
     */
    public final KSerializer serializer() {
        return BookmarkSerializer.INSTANCE;
    }
}
