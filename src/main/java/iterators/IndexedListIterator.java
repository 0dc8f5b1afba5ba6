/*
 * ListIterator that reads and writes directly through the given List, keeping a single int cursor
 * whose meaning depends on mode. The constructor converts start into that convention, so in both
 * modes the first next() returns the element at start. Each method then translates between the
 * cursor and the list position it needs. The list reference is stored as given, so the list's own
 * get, add, remove and set decide what happens out of range.
 */
package iterators;

import java.util.List;
import java.util.ListIterator;

import kotlin.jvm.internal.markers.KMutableListIterator;

public final class IndexedListIterator implements ListIterator, KMutableListIterator {
    // 0: index is the position of the next element; otherwise index is the position of the current element
    public final int mode;
    public final Object list;
    public int index;

    public IndexedListIterator(int start, int mode, List list) {
        this.mode = mode;
        switch (mode) {
            case 1:
                this.list = list;
                // Example: start 0 on [a, b, c] gives index -1, so hasNext checks -1 < 2, and
                // next() moves to 0 and returns a.
                this.index = start - 1;
                return;
            default:
                this.list = list;
                this.index = start;
                return;
        }
    }

    @Override // java.util.ListIterator
    public final void add(Object obj) {
        switch (this.mode) {
            // Inserts before the element next() would return, then steps past the new element so
            // that next() still returns that same element.
            case 0:
                ((List) this.list).add(this.index, obj);
                this.index++;
                return;
            default:
                // Inserts just after the current element and makes the new element current.
                int next = this.index + 1;
                this.index = next;
                ((List) this.list).add(next, obj);
                return;
        }
    }

    @Override // java.util.ListIterator
    public final boolean hasNext() {
        switch (this.mode) {
            case 0:
                return this.index < ((List) this.list).size();
            default:
                // In mode 1 the index trails by one, so the last element still counts while index
                // is size - 2; for example, size 3 and index 1 give true.
                return this.index < ((List) this.list).size() - 1;
        }
    }

    @Override // java.util.ListIterator
    public final boolean hasPrevious() {
        switch (this.mode) {
            case 0:
                return this.index > 0;
            default:
                return this.index >= 0;
        }
    }

    @Override // java.util.ListIterator
    public final Object next() {
        switch (this.mode) {
            case 0:
                List items = (List) this.list;
                int current = this.index;
                this.index = current + 1;
                return items.get(current);
            default:
                int next = this.index + 1;
                this.index = next;
                return ((List) this.list).get(next);
        }
    }

    @Override // java.util.ListIterator
    public final int nextIndex() {
        switch (this.mode) {
            case 0:
                return this.index;
            default:
                return this.index + 1;
        }
    }

    @Override // java.util.ListIterator
    public final Object previous() {
        switch (this.mode) {
            case 0:
                List items = (List) this.list;
                int previous = this.index - 1;
                this.index = previous;
                return items.get(previous);
            default:
                List items2 = (List) this.list;
                int current = this.index;
                this.index = current - 1;
                return items2.get(current);
        }
    }

    @Override // java.util.ListIterator
    public final int previousIndex() {
        switch (this.mode) {
            case 0:
                return this.index - 1;
            default:
                return this.index;
        }
    }

    @Override // java.util.ListIterator
    public final void remove() {
        switch (this.mode) {
            case 0:
                // After next(), the returned element sits at index - 1; stepping back leaves the
                // cursor on the element that shifts into its place.
                int previous = this.index - 1;
                this.index = previous;
                ((List) this.list).remove(previous);
                return;
            default:
                ((List) this.list).remove(this.index);
                // Stepping back after the removal means the next call to next() returns the
                // element that moved into the removed slot.
                this.index--;
                return;
        }
    }

    @Override // java.util.ListIterator
    public final void set(Object obj) {
        switch (this.mode) {
            case 0:
                // The element next() returned lies just before the cursor, as in remove().
                ((List) this.list).set(this.index - 1, obj);
                return;
            default:
                ((List) this.list).set(this.index, obj);
                return;
        }
    }
}
