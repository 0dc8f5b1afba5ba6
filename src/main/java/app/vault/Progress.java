/*
 * Value that pairs a done count with a total; two instances are equal when both counts match.
 */
package app.vault;

public final class Progress {
    public final int done;
    public final int total;

    public Progress(int done, int total) {
        this.done = done;
        this.total = total;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Progress)) {
            return false;
        }
        Progress progress = (Progress) obj;
        return this.done == progress.done && this.total == progress.total;
    }

    @Override
    public final int hashCode() {
        // Same as 31 * done + total; for example, done 2 and total 5 give 62 + 5 = 67.
        return Integer.hashCode(this.total) + (Integer.hashCode(this.done) * 31);
    }

    @Override
    public final String toString() {
        return "Progress(done=" + this.done + ", total=" + this.total + ")";
    }
}
