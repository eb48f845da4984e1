/*
 * Room row naming one shift rotation owned by a job; its days live in rotation_days.
 */
package de.bellevan.nocturn.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "rotations")
data class RotationEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val jobId: Long,
    val name: String
)
