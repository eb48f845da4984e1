package de.bellevan.nocturn.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room entity that stores a CalDAV account and its sync settings.
 *
 * [lastSyncEpochMillis] stores when the last sync completed. [lastSyncError] stores
 * the error from the most recent failed sync, or null if there is none.
 *
 * [syncAppointments] and [syncShifts] let the user choose which data
 * to push to the CalDAV server.
 */
@Entity(tableName = "caldav_accounts")
data class CalDavAccountEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    /** Base URL of the CalDAV server */
    val serverUrl: String,
    val username: String,
    /** Selected CalDAV calendar href. */
    val calendarHref: String,
    /** Display name shown in the UI. */
    val calendarDisplayName: String,
    val syncAppointments: Boolean = true,
    val syncShifts: Boolean = true,
    val lastSyncEpochMillis: Long = 0L,
    val lastSyncError: String? = null
)
