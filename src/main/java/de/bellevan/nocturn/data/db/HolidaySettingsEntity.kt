package de.bellevan.nocturn.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Stores the user's holiday display preferences.
 *
 * [subdivisionCode] identifies the region.
 * [subdivisionLabel] holds the human-readable name of the region.
 */
@Entity(tableName = "holiday_settings")
data class HolidaySettingsEntity(
    @PrimaryKey val id: Long = 0,
    val subdivisionCode: String,
    val subdivisionLabel: String,
    val showPublicHolidays: Boolean = false,
    val showSchoolHolidays: Boolean = false
)
