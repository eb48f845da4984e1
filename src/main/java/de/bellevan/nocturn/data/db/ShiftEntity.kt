package de.bellevan.nocturn.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A shift definition of a job. Wake offsets count minutes before the start; the latest wake-up
 * time is optional and, when set, drives the automatic shift wake-up alarm.
 */
@Entity(tableName = "shifts")
data class ShiftEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val jobId: Long,
    val name: String,
    val colorArgb: Int,
    val startHour: Int,
    val startMinute: Int,
    val durationMinutes: Int,
    val earliestWakeOffsetMinutes: Int = 0,
    val latestWakeupOffsetMinutes: Int = 0,
    val latestWakeupHour: Int? = null,
    val latestWakeupMinute: Int? = null
)
