package de.bellevan.nocturn.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import de.bellevan.nocturn.alarm.AlarmDateMode

/**
 * One alarm. An id of 0 marks an unsaved alarm; insert assigns a fresh key.
 *
 * [repeatDays] is a weekday bitmask, Monday = bit 0 … Sunday = bit 6; 0 rings once.
 * [autoShiftWakeupEpochDay] is set only on the one automatic shift wake-up alarm and names the
 * day it rings on.
 */
@Entity(tableName = "alarms")
data class AlarmEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val hour: Int,
    val minute: Int,
    val enabled: Boolean = true,
    val label: String = "",
    val repeatDays: Int = 0,
    /** Null plays the default alarm sound. */
    val soundUri: String? = null,
    val rotationId: Long? = null,
    val timetableJobId: Long? = null,
    val autoShiftWakeupEpochDay: Long? = null,
    /** Stored as enum name. */
    val dateMode: AlarmDateMode = AlarmDateMode.WEEKDAYS,
    val autoDismissMinutes: Int = 10,
    /** ioBroker data point switched on by the emergency alarm, and its display name. */
    val lampDataPointId: String? = null,
    val lampDataPointName: String? = null,
    /** Lamp brightness, 0..255. */
    val lampBri: Int = 255
)
