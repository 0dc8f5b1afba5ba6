package random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import randombase.PlatformRandomBase

class ThreadLocalRandomSource : PlatformRandomBase() {

    /**
     * Fetched on each access, so each thread uses its own generator.
     */
    override val random: Random get() = ThreadLocalRandom.current()

    /**
     * until is exclusive, and from >= until throws IllegalArgumentException.
     */
    override fun nextLong(from: Long, until: Long): Long =
        ThreadLocalRandom.current().nextLong(from, until)
}
