package de.bellevan.nocturn.data.db

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Room entity representing one calendar day slot.
 *
 * [shiftId] is null when the computed day has no shift assigned.
 *
 * @ForeignKey CASCADE delete: deleting a job automatically removes all its entries.
 * @Index on [dateEpochDay, jobId] speeds up range queries.
 */
@Entity(
    tableName = "calendar_entries",
    foreignKeys = [
        ForeignKey(
            entity = JobEntity::class,
            parentColumns = ["id"],
            childColumns = ["jobId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index("dateEpochDay", "jobId")]
)
/**
 * One row per day slot. dateEpochDay 0 is the epoch day and 1 the day after. The index leads with
 * dateEpochDay, which serves the date-range queries.
 */
data class CalendarEntryEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val jobId: Long,
    val rotationId: Long,
    /** Day offset since Unix epoch */
    val dateEpochDay: Long,
    /** Null if this day has no shift assigned. */
    val shiftId: Long?
)
