package app.item;

import app.compose.state.OriginState;
import app.http.Content;

public final class PlaceholderItem extends ContentItem {
    public final OriginState origin;
    /**
     * Overrides the null base default so the content from construction is returned.
     */
    @Override
    public Content getContent() {
        return content;
    }

    public final Content content;

    public PlaceholderItem(OriginState origin, Content content) {
        this.origin = origin;
        this.content = content;
    }

    /**
     * Always null: a placeholder reports no length.
     */
    @Override
    public Long length() {
        return null;
    }
}
