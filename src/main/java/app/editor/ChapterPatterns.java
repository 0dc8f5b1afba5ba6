package app.editor;

import kotlin.text.Regex;

public abstract class ChapterPatterns {
    /**
     * Matches only a whole string like "Chapter 12"; at least one digit is required.
     */
    public static final Regex CHAPTER_PATTERN = new Regex("^Chapter \\d+$");

    /** True for a title the app gave ("Chapter 3"), which follows the chapter's position. */
    public static boolean isPlaceholder(String title) {
        return CHAPTER_PATTERN.matches(title);
    }
}
