/*
 * Base item whose subclasses must report a length, while the content type defaults to null and the
 * headers to empty.
 */
package app.item;

import io.ktor.http.ContentType;
import io.ktor.http.Headers;

public abstract class ContentItem {

    public ContentType getContent() {
        return null;
    }

    public abstract Long length();

    public Headers defaultStyle() {
        return Headers.Companion.getEmpty();
    }
}
