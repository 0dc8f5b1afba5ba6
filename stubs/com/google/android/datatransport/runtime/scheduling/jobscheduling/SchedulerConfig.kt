// Stand-in for datatransport's SchedulerConfig and its AutoValue classes (the library is not
// served): when events of each priority may be uploaded.
package com.google.android.datatransport.runtime.scheduling.jobscheduling

import com.google.android.datatransport.Priority
import com.google.android.datatransport.runtime.time.Clock

abstract class SchedulerConfig {
    abstract val clock: Clock
    abstract val values: Map<Priority, ConfigValue>

    enum class Flag { NETWORK_UNMETERED, DEVICE_IDLE, DEVICE_CHARGING }

    /** [delta] between attempts, [maxAllowedDelay] before an upload must run, and its [flags]. */
    abstract class ConfigValue {
        abstract val delta: Long
        abstract val maxAllowedDelay: Long
        abstract val flags: Set<Flag>
    }
}

class AutoValue_SchedulerConfig(
    override val clock: Clock,
    override val values: Map<Priority, SchedulerConfig.ConfigValue>,
) : SchedulerConfig()

class AutoValue_SchedulerConfig_ConfigValue(
    override val delta: Long,
    override val maxAllowedDelay: Long,
    override val flags: Set<SchedulerConfig.Flag>,
) : SchedulerConfig.ConfigValue()
