/*
 * Holds current conditions for one named city, with every reading required; temperatures are whole
 * Celsius degrees and sunrise and sunset are epoch milliseconds.
 */
package de.bellevan.nocturn.weather

data class DetailedWeather(
    val cityName: String,
    val temperatureCelsius: Int,
    val feelsLikeCelsius: Int,
    val tempMinCelsius: Int,
    val tempMaxCelsius: Int,
    val humidityPercent: Int,
    val pressureHpa: Int,
    val windSpeedKmh: Int,
    val description: String,
    val emoji: String,
    val sunriseEpochMillis: Long,
    val sunsetEpochMillis: Long,
)
