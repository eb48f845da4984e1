package de.bellevan.nocturn.export

/**
 * Eintrag für einen Kalendertag im Export: Beschriftung, Farbe und Feiertagskennzeichen.
 */
data class ExportDayEntry(
    val label: String,
    val colorArgb: Int,
    val isPublicHoliday: Boolean = false,
)
