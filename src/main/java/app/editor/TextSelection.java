/*
 * Immutable start/end pair with value equality, so two selections covering the same range are
 * equal and hash alike.
 */
package app.editor;

public final class TextSelection {
    public final int start;
    public final int end;

    public TextSelection(int start, int end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof TextSelection)) return false;
        TextSelection selection = (TextSelection) other;
        if (this.start != selection.start) return false;
        return this.end == selection.end;
    }

    @Override
    public final int hashCode() {
        // The hash is start times 31 plus end, so start 2 and end 5 give 67; both fields match
        // those checked in equals.
        return Integer.hashCode(this.end) + (Integer.hashCode(this.start) * 31);
    }

    @Override
    public final String toString() {
        return "TextSelection(start=" + this.start + ", end=" + this.end + ")";
    }
}
