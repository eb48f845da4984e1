package de.bellevan.nocturn.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An appointment. The epoch days are the local days of start and end, both inclusive, so a
 * range query matches every appointment overlapping it.
 *
 * [dirty] marks a local change not yet pushed to Nextcloud.
 */
@Entity(tableName = "appointments")
data class AppointmentEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val title: String,
    val location: String,
    val description: String,
    val startEpochMillis: Long,
    val endEpochMillis: Long,
    val startEpochDay: Long,
    val endEpochDay: Long,
    val allDay: Boolean,
    /** AppointmentPriority enum name. */
    val priority: String = "NORMAL",
    /** Null means no reminder. */
    val reminderMinutesBefore: Int? = null,
    val colorArgb: Int,
    val dirty: Boolean = true
)
