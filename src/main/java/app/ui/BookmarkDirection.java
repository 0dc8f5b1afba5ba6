package app.ui;

/**
 * Where the bookmark lies from the visible part of the text: above it or below it.
 */
public enum BookmarkDirection { Up, Down }
