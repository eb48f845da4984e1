package de.bellevan.nocturn.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A task due on [dueEpochDay]; [dueEpochMillis] is null when it has no time of day.
 */
@Entity(tableName = "tasks")
data class TaskEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val title: String,
    val notes: String,
    val dueEpochDay: Long,
    val dueEpochMillis: Long?,
    val allDay: Boolean,
    val completed: Boolean = false,
    val colorArgb: Int
)
