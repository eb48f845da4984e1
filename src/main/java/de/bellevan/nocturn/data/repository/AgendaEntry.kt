package de.bellevan.nocturn.data.repository

/**
 * Ein einzelner Eintrag für die Agenda oder ein Widget.
 */
data class AgendaEntry(
    val epochDay: Long,
    val label: String,
    val colorArgb: Int,
    val timeLabel: String?,
)
