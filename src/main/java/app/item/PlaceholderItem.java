/*
 * Content item that holds a byte channel and the content type given at construction, and reports a
 * null length.
 */
package app.item;

import io.ktor.http.ContentType;
import io.ktor.utils.io.ByteReadChannel;

public final class PlaceholderItem extends ContentItem {
    public final ByteReadChannel origin;
    @Override
    public ContentType getContent() {
        return content;
    }

    public final ContentType content;

    public PlaceholderItem(ByteReadChannel origin, ContentType content) {
        this.origin = origin;
        this.content = content;
    }

    @Override
    public Long length() {
        // Gives null instead of a byte count.
        return null;
    }
}
