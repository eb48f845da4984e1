package de.bellevan.nocturn.data.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Stores fetched holidays.
 *
 * Range is [startEpochDay, endEpochDay] inclusive — for single-day holidays start == end.
 * The unique constraint on (subdivisionCode, type, startEpochDay, name) prevents
 * duplicates.
 */
@Entity(
    tableName = "holidays",
    indices = [Index(value = ["subdivisionCode", "type", "startEpochDay", "name"], unique = true)]
)
/**
 * type holds a HolidayType name. The same name and start day under another region or type is a
 * separate row.
 */
data class HolidayEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val subdivisionCode: String,
    /** Stored as enum name: "PUBLIC" or "SCHOOL". */
    val type: String,
    val name: String,
    val startEpochDay: Long,
    val endEpochDay: Long
)
