/*
 * Backs the Nextcloud setup screen. discover saves the entered credentials and moves
 * discoveryState from Loading to Success or Error. connect then passes those saved credentials and
 * the chosen calendar to the repository, resets discovery to Idle and starts a sync. isSyncing is
 * true while a sync started here runs.
 */
package de.bellevan.nocturn.sync

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import de.bellevan.nocturn.data.db.CalDavAccountEntity
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class NextcloudSyncViewModel @Inject constructor(
    private val syncRepository: NextcloudSyncRepository
) : ViewModel() {

    /**
     * Holds null until the repository emits. Upstream collection stops 5 seconds after the last
     * subscriber leaves, so brief gaps keep it alive.
     */
    val account: StateFlow<CalDavAccountEntity?> = syncRepository.observeAccount()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    private val _discoveryState = MutableStateFlow<DiscoveryState>(DiscoveryState.Idle)
    val discoveryState: StateFlow<DiscoveryState> = _discoveryState

    private val _isSyncing = MutableStateFlow(false)
    val isSyncing: StateFlow<Boolean> = _isSyncing

    /**
     * Set by discover and read only by connect, so discover must run first or connect sends empty
     * strings.
     */
    private var pendingServerUrl = ""
    private var pendingUsername = ""
    private var pendingPassword = ""

    fun discover(serverUrl: String, username: String, password: String) {
        pendingServerUrl = serverUrl
        pendingUsername = username
        pendingPassword = password
        _discoveryState.value = DiscoveryState.Loading
        viewModelScope.launch {
            _discoveryState.value = try {
                val calendars = syncRepository.discoverCalendars(serverUrl, username, password)
                // An empty list is reported as an error, so Success always carries at least one
                // calendar.
                if (calendars.isEmpty()) {
                    DiscoveryState.Error("Keine Kalender auf diesem Server gefunden")
                } else {
                    DiscoveryState.Success(calendars)
                }
            } catch (e: Exception) {
                // Any exception becomes an Error with its message, or a generic German text when
                // the message is null.
                DiscoveryState.Error(e.message ?: "Verbindung fehlgeschlagen")
            }
        }
    }

    fun resetDiscovery() {
        _discoveryState.value = DiscoveryState.Idle
    }

    fun connect(calendar: CalDavCalendarInfo, syncAppointments: Boolean, syncShifts: Boolean) {
        viewModelScope.launch {
            syncRepository.connect(
                serverUrl = pendingServerUrl,
                username = pendingUsername,
                password = pendingPassword,
                calendar = calendar,
                syncAppointments = syncAppointments,
                syncShifts = syncShifts
            )
            _discoveryState.value = DiscoveryState.Idle
            syncNow()
        }
    }

    fun updateSyncOptions(syncAppointments: Boolean, syncShifts: Boolean) {
        val current = account.value ?: return
        viewModelScope.launch {
            syncRepository.updateSyncOptions(current, syncAppointments, syncShifts)
        }
    }

    fun syncNow() {
        viewModelScope.launch {
            _isSyncing.value = true
            syncRepository.syncNow()
            _isSyncing.value = false
        }
    }

    fun disconnect() {
        viewModelScope.launch { syncRepository.disconnect() }
    }
}
