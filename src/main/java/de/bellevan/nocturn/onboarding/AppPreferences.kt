/*
 * Stores onboarding completion, a weather toggle and an optional manual location in one private
 * SharedPreferences file, and exposes the toggle and the location as StateFlows. Each setter saves
 * with apply() and then sets its flow, so observers see the new value at once while the disk write
 * finishes in the background. The flows read their start values from prefs only once, at
 * construction.
 */
package de.bellevan.nocturn.onboarding

import android.content.Context
import android.content.SharedPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

private const val PREFS_NAME = "nocturn_prefs"
private const val KEY_ONBOARDING_DONE = "onboarding_done"
private const val KEY_WEATHER_ENABLED = "weather_enabled"
private const val KEY_LOCATION_NAME = "weather_location_name"
private const val KEY_LOCATION_LAT = "weather_location_lat"
private const val KEY_LOCATION_LON = "weather_location_lon"
private const val KEY_WEATHER_BASE_URL = "weather_base_url"

@Singleton
class AppPreferences @Inject constructor(
    @ApplicationContext context: Context
) {
    data class ManualLocation(
        val name: String,
        val latitude: Double,
        val longitude: Double
    )

    /**
     * Must stay above the flow properties, since property initializers run in order and both flows
     * read prefs when created.
     */
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun isOnboardingCompleted(): Boolean = prefs.getBoolean(KEY_ONBOARDING_DONE, false)

    fun setOnboardingCompleted() {
        /**
         * Only ever set to true here; nothing in this class clears it.
         */
        prefs.edit().putBoolean(KEY_ONBOARDING_DONE, true).apply()
    }

    private val _weatherEnabled = MutableStateFlow(prefs.getBoolean(KEY_WEATHER_ENABLED, false))
    val weatherEnabled: StateFlow<Boolean> = _weatherEnabled

    /**
     * Reads the cached flow value, not prefs, so it matches what observers see.
     */
    val isWeatherEnabled: Boolean get() = _weatherEnabled.value

    /** Basisadresse des Wetterdienstes; ohne Einstellung der feste OpenWeather-Host. */
    val weatherBaseUrl: String get() = prefs.getString(KEY_WEATHER_BASE_URL, null) ?: "https://api.openweathermap.org"

    fun setWeatherEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_WEATHER_ENABLED, enabled).apply()
        _weatherEnabled.value = enabled
    }

    private val _manualLocation = MutableStateFlow(loadManualLocation())
    val manualLocation: StateFlow<ManualLocation?> = _manualLocation

    // Coordinates are stored as strings; any missing or unparsable value yields no location.
    private fun loadManualLocation(): ManualLocation? {
        val name = prefs.getString(KEY_LOCATION_NAME, null) ?: return null
        // A stored "52.52" parses back to 52.52, but a value like "abc" gives null, and then no
        // location is returned at all.
        val lat = prefs.getString(KEY_LOCATION_LAT, null)?.toDoubleOrNull() ?: return null
        val lon = prefs.getString(KEY_LOCATION_LON, null)?.toDoubleOrNull() ?: return null
        return ManualLocation(name, lat, lon)
    }

    fun setManualLocation(location: ManualLocation) {
        // All three keys go through one editor, so they are saved together as a group.
        prefs.edit()
            .putString(KEY_LOCATION_NAME, location.name)
            .putString(KEY_LOCATION_LAT, location.latitude.toString())
            .putString(KEY_LOCATION_LON, location.longitude.toString())
            .apply()
        _manualLocation.value = location
    }

    fun clearManualLocation() {
        // Removes all three keys, so loadManualLocation finds no name on the next start.
        prefs.edit()
            .remove(KEY_LOCATION_NAME)
            .remove(KEY_LOCATION_LAT)
            .remove(KEY_LOCATION_LON)
            .apply()
        _manualLocation.value = null
    }
}
