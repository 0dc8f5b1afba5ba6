// Stand-in for Google's datatransport library (Play services' event transport), which is not served:
// only the types AppComponent's scheduler-config provider builds.
package com.google.android.datatransport

/** How urgently an event is sent. */
enum class Priority { DEFAULT, VERY_LOW, HIGHEST }
