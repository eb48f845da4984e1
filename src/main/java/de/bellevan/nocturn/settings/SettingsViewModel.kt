/*
 * Bridges the settings screen to AppPreferences and runs a debounced location search. Typed text
 * goes into _locationQuery, and a collector started in init waits for 400 ms of quiet, skips
 * repeated queries, and asks WeatherRepository for suggestions once a query has two or more
 * characters, toggling searching around the call. Picking a suggestion or switching back to
 * automatic location updates the preference, clears the repository cache and resets the query and
 * suggestions.
 */
package de.bellevan.nocturn.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.bellevan.nocturn.onboarding.AppPreferences
import de.bellevan.nocturn.weather.GeoSuggestion
import de.bellevan.nocturn.weather.WeatherRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val appPreferences: AppPreferences,
    private val weatherRepository: WeatherRepository,
) : ViewModel() {

    val weatherEnabled: StateFlow<Boolean> = appPreferences.weatherEnabled

    val manualLocation: StateFlow<AppPreferences.ManualLocation?> = appPreferences.manualLocation

    fun setWeatherEnabled(enabled: Boolean) {
        appPreferences.setWeatherEnabled(enabled)
    }

    // ── Location search ───────────────────────────────────────

    private val _locationQuery = MutableStateFlow("")
    val locationQuery: StateFlow<String> = _locationQuery

    private val _suggestions = MutableStateFlow<List<GeoSuggestion>>(emptyList())
    val suggestions: StateFlow<List<GeoSuggestion>> = _suggestions

    private val _searching = MutableStateFlow(false)
    val searching: StateFlow<Boolean> = _searching

    init {
        // collectLatest cancels a search still in progress when a newer query arrives, so typing
        // "Be" and then "Ber" within 400 ms produces only one lookup, for "Ber".
        viewModelScope.launch {
            _locationQuery
                .debounce(400)
                .distinctUntilChanged()
                .collectLatest { q ->
                    if (q.length < 2) {
                        // A one-character query such as "B" clears the results without calling the
                        // repository.
                        _suggestions.value = emptyList()
                        _searching.value = false
                        return@collectLatest
                    }
                    _searching.value = true
                    _suggestions.value = weatherRepository.searchLocations(q)
                    _searching.value = false
                }
        }
    }

    fun onLocationQueryChange(text: String) {
        _locationQuery.value = text
    }

    fun selectLocation(suggestion: GeoSuggestion) {
        appPreferences.setManualLocation(
            AppPreferences.ManualLocation(suggestion.displayName, suggestion.latitude, suggestion.longitude),
        )
        weatherRepository.clearCache()
        // An empty query later passes the debounce and takes the short-query branch, so the
        // suggestions stay empty.
        _locationQuery.value = ""
        _suggestions.value = emptyList()
    }

    fun useAutomaticLocation() {
        appPreferences.clearManualLocation()
        weatherRepository.clearCache()
        _locationQuery.value = ""
        _suggestions.value = emptyList()
    }
}
