/*
 * Pairs a display name with latitude and longitude coordinates for one location.
 */
package de.bellevan.nocturn.weather

data class GeoSuggestion(
    val displayName: String,
    val latitude: Double,
    val longitude: Double,
)
