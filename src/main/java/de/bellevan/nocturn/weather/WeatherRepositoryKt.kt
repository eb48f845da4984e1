package de.bellevan.nocturn.weather

// How long cached weather data stays valid.
private const val CACHE_VALIDITY_MS = 30 * 60 * 1_000L

// How long cached forecast data stays valid.
private const val FORECAST_CACHE_VALIDITY_MS = 60 * 60 * 1_000L
