package app.item;

import app.http.Content;
import app.http.Style;
import app.http.StyleDefaults;

public abstract class ContentItem {

    /**
     * Default is null; subclasses that hold content override this.
     */
    public Content getContent() {
        return null;
    }

    /**
     * Boxed Long so an implementation can return null.
     */
    public abstract Long length();

    public Style defaultStyle() {
        return StyleDefaults.DEFAULT;
    }
}
