package iterators

import org.junit.Assert.assertEquals
import org.junit.Test

class IndexedListIteratorTest {
    /** set() replaces the element next() returned, the last one included (mode 0). */
    @Test
    fun setReplacesTheElementNextReturned() {
        val list = mutableListOf("a", "b", "c")
        val iterator = IndexedListIterator(0, 0, list)
        iterator.next()
        iterator.set("A")
        assertEquals(listOf("A", "b", "c"), list)
        iterator.next(); iterator.next()
        iterator.set("C")
        assertEquals(listOf("A", "b", "C"), list)
    }
}
