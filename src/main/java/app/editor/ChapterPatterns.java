package app.editor;

import kotlin.text.Regex;

public abstract class ChapterPatterns {
    /**
     * Matches only a whole string like "Chapter 12"; at least one digit is required.
     */
    public static final Regex CHAPTER_PATTERN = new Regex("^Chapter \\d+$");
}
