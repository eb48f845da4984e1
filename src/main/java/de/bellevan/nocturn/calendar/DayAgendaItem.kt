package de.bellevan.nocturn.calendar

/** Gemeinsamer Kern für Tagesagenda-Einträge. */
interface DayAgendaItem {
    val title: String
    val subtitle: String?
    val colorArgb: Int
}
