/*
 * Loads the current weather, the daily forecast, the latest forecast error and today's hourly
 * forecast from the repository into read-only state flows for the UI. A load starts once at
 * construction and again on every load() call. Each load runs one coroutine in viewModelScope that
 * makes the repository calls in order and raises the loading flag only around them.
 */
package de.bellevan.nocturn.weather

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Exposes the detailed weather data together with the daily and hourly forecasts.
 */
@HiltViewModel
class WeatherViewModel @Inject constructor(
    private val weatherRepository: WeatherRepository,
) : ViewModel() {

    /**
     * Stays null until the first load has stored a result.
     */
    private val _weather = MutableStateFlow<DetailedWeather?>(null)
    val weather: StateFlow<DetailedWeather?> = _weather

    private val _forecast = MutableStateFlow<List<DailyForecast>>(emptyList())
    val forecast: StateFlow<List<DailyForecast>> = _forecast

    private val _hourly = MutableStateFlow<List<HourlyForecast>>(emptyList())
    val hourly: StateFlow<List<HourlyForecast>> = _hourly

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading

    private val _forecastError = MutableStateFlow<String?>(null)
    val forecastError: StateFlow<String?> = _forecastError

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            _loading.value = true
            _weather.value = weatherRepository.currentWeather()
            // A null forecast becomes an empty list, so observers never see null here.
            _forecast.value = weatherRepository.dailyForecast() ?: emptyList()
            // Read after dailyForecast() returns, so it holds whatever the repository reports at
            // that moment.
            _forecastError.value = weatherRepository.lastForecastError
            _hourly.value = weatherRepository.hourlyForecastToday() ?: emptyList()
            _loading.value = false
        }
    }
}
