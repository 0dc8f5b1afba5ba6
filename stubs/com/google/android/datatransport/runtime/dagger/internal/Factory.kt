// Stand-in for datatransport's bundled dagger Factory (the library is not served).
package com.google.android.datatransport.runtime.dagger.internal

/** Provides instances of [T]. */
interface Factory<T> {
    fun get(): T
}
