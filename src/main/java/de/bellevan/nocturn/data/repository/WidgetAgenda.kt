package de.bellevan.nocturn.data.repository

/**
 * Agenda für das Widget.
 * [extraCountForLastDay] enthält die Anzahl zusätzlicher Einträge am letzten Tag.
 */
data class WidgetAgenda(
    val entries: List<AgendaEntry>,
    val extraCountForLastDay: Int,
)
