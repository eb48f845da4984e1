package de.bellevan.nocturn.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * mode holds a JobMode constant name as text and defaults to SHIFT.
 */
@Entity(tableName = "jobs")
data class JobEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    /** JobMode enum name: SHIFT or STUDENT */
    val mode: String = "SHIFT"
)
