// Stand-in for datatransport's Clock (the library is not served).
package com.google.android.datatransport.runtime.time

interface Clock {
    fun getTime(): Long
}
