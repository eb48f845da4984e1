package de.bellevan.nocturn.monitoring

/**
 * Availability state for Health Connect.
 */
internal enum class HealthConnectAvailability {
    AVAILABLE,
    /**
     * Separate from UNAVAILABLE: Health Connect exists but needs updating.
     */
    UPDATE_REQUIRED,
    UNAVAILABLE,
}
