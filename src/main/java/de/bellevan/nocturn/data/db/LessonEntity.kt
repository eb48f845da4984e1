/*
 * Room row for one weekly lesson of a job: weekday, name, colour, start time, length and two
 * wake-up offsets in minutes.
 */
package de.bellevan.nocturn.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "lessons")
data class LessonEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val jobId: Long,
    val weekday: Int,
    val name: String,
    val colorArgb: Int,
    val startHour: Int,
    val startMinute: Int,
    val durationMinutes: Int,
    val earliestWakeOffsetMinutes: Int = 0,
    val latestWakeupOffsetMinutes: Int = 0
)
