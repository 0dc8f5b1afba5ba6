package app.ui;

/**
 * There are only two directions and no value for unsorted.
 */
public enum SortDirection { Up, Down }
