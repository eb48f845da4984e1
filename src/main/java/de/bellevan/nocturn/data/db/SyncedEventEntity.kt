package de.bellevan.nocturn.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Maps a local item to its event on the CalDAV server. [type] is "APPOINTMENT" or "SHIFT";
 * [localKey] is the appointment id, or "rotationId:epochDay:shiftId" for a shift.
 * [contentHash] is set for pushed shifts only.
 */
@Entity(tableName = "synced_events")
data class SyncedEventEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val accountId: Long,
    val type: String,
    val localKey: String,
    val href: String,
    val etag: String,
    val contentHash: Int? = null
)
