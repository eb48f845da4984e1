/*
 * Exposes the stored holiday settings to the UI as a StateFlow and saves a newly chosen state with
 * its holiday kinds. The StateFlow holds null until the database emits, and it keeps its upstream
 * alive for 5 seconds after the last subscriber leaves. save works in order inside viewModelScope:
 * it writes the settings, then preloads holidays, then calls onSaved.
 */
package de.bellevan.nocturn.holidays

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.bellevan.nocturn.data.db.HolidaySettingsEntity
import java.time.LocalDate
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class HolidaySettingsViewModel @Inject constructor(
    private val holidayRepository: HolidayRepository
) : ViewModel() {

    val settings: StateFlow<HolidaySettingsEntity?> = holidayRepository.observeSettings()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    /** Persists the choice, loads holidays for the current and next year if any are shown, then calls [onSaved]. */
    fun save(state: GermanState, showPublicHolidays: Boolean, showSchoolHolidays: Boolean, onSaved: () -> Unit) {
        viewModelScope.launch {
            holidayRepository.saveSettings(
                subdivisionCode = state.subdivisionCode,
                subdivisionLabel = state.displayName,
                showPublicHolidays = showPublicHolidays,
                showSchoolHolidays = showSchoolHolidays
            )
            // With both kinds off, nothing is fetched; otherwise the current and following year
            // are ensured one after the other, e.g. 2025 then 2026.
            if (showPublicHolidays || showSchoolHolidays) {
                val year = LocalDate.now().year
                holidayRepository.ensureYearLoaded(state.subdivisionCode, year)
                holidayRepository.ensureYearLoaded(state.subdivisionCode, year + 1)
            }
            // Runs only after both loads finish; if viewModelScope is cancelled first, onSaved is
            // never called.
            onSaved()
        }
    }
}
