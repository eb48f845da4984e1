/*
 * Holds one day's forecast: a required temperature range, emoji, description and rain chance, plus
 * optional detail fields that stay null when not given.
 */
package de.bellevan.nocturn.weather

data class DailyForecast(
    val dateEpochMillis: Long,
    val minCelsius: Int,
    val maxCelsius: Int,
    val emoji: String,
    val description: String,
    val precipitationProbabilityPercent: Int,
    val summary: String? = null,
    val humidityPercent: Int? = null,
    val windSpeedKmh: Int? = null,
    val pressureHpa: Int? = null,
    val precipitationMm: Double? = null,
)
