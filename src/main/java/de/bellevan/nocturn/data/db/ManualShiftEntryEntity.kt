package de.bellevan.nocturn.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Each row assigns one shift to one epoch-day for the owning job.
 */
@Entity(tableName = "manual_shift_entries")
data class ManualShiftEntryEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    /** Owning job. */
    val jobId: Long,
    val shiftId: Long,
    /** Date stored as epoch-day. */
    val dateEpochDay: Long
)
