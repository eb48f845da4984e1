package de.bellevan.nocturn.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * dayIndex orders a rotation's cycle; a null shiftId marks an off day.
 */
@Entity(tableName = "rotation_days")
data class RotationDayEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val rotationId: Long,
    /** Position in the cycle. */
    val dayIndex: Int,
    /** ID of the assigned shift, or null for an off day. */
    val shiftId: Long?
)
