package de.bellevan.nocturn.weather

/** A single hourly weather forecast entry. */
data class HourlyForecast(
    val timeEpochMillis: Long,
    val temperatureCelsius: Int,
    val emoji: String,
    val description: String,
    val precipitationProbabilityPercent: Int,
)
