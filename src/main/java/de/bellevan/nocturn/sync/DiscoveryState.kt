package de.bellevan.nocturn.sync

/** Stand der Kalender-Suche auf dem Nextcloud-Server. */
sealed interface DiscoveryState {
    data object Idle : DiscoveryState
    data object Loading : DiscoveryState
    data class Success(val calendars: List<CalDavCalendarInfo>) : DiscoveryState
    data class Error(val message: String) : DiscoveryState
}
