/*
 * Exposes the stored account to the settings screen and drives a connect flow. The connection is
 * health-checked first, and it is saved only when that check succeeds. Progress is reported
 * through connectState as Loading, then Error or Idle.
 */
package de.bellevan.nocturn.iobroker

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.bellevan.nocturn.data.db.IoBrokerAccountEntity
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class IoBrokerSettingsViewModel @Inject constructor(
    private val repository: IoBrokerRepository,
) : ViewModel() {

    /**
     * Starts as null until the repository emits, and keeps the upstream alive for 5 seconds after
     * the last subscriber leaves.
     */
    val account: StateFlow<IoBrokerAccountEntity?> = repository.observeAccount()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    private val _connectState = MutableStateFlow<IoBrokerConnectState>(IoBrokerConnectState.Idle)
    val connectState: StateFlow<IoBrokerConnectState> = _connectState

    fun connect(host: String, port: Int, useHttps: Boolean, username: String, password: String) {
        // Set before the coroutine starts, so observers see Loading straight away.
        _connectState.value = IoBrokerConnectState.Loading
        viewModelScope.launch {
            val ok = repository.testConnection(host, port, useHttps, username, password)
            if (!ok) {
                // On a failed check nothing is written, and any existing account stays in place.
                _connectState.value = IoBrokerConnectState.Error
            } else {
                repository.connect(host, port, useHttps, username, password)
                // Success goes back to Idle; the new account shows up through the account flow.
                _connectState.value = IoBrokerConnectState.Idle
            }
        }
    }

    fun disconnect() {
        // Leaves connectState as it is; the removal shows only through the account flow turning
        // null.
        viewModelScope.launch {
            repository.disconnect()
        }
    }
}
