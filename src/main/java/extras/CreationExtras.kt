/*
 * Holds an untyped key-value map; equality, hashing and toString depend only on its contents.
 */
package extras

/**
 * Only this module can subclass it.
 */
abstract class CreationExtras internal constructor() {
    internal val extras = mutableMapOf<Any?, Any?>()

    override fun equals(other: Any?): Boolean {
        if (other !is CreationExtras) return false
        return extras == other.extras
    }

    override fun hashCode(): Int = extras.hashCode()

    override fun toString(): String {
        return "CreationExtras(extras=$extras)"
    }
}
