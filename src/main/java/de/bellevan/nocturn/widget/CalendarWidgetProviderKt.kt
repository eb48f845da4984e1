package de.bellevan.nocturn.widget

import de.bellevan.nocturn.R
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Count requested from the repository; it matches the four rows in ROW_SPECS.
 */
internal const val MAX_AGENDA_ITEMS = 4

/** Maps each of the widget's agenda rows to its view IDs, in display order. */
internal val ROW_SPECS = listOf(
    CalendarAgendaRowIds(R.id.widget_calendar_row1, R.id.widget_calendar_dot1, R.id.widget_calendar_time1, R.id.widget_calendar_label1),
    CalendarAgendaRowIds(R.id.widget_calendar_row2, R.id.widget_calendar_dot2, R.id.widget_calendar_time2, R.id.widget_calendar_label2),
    CalendarAgendaRowIds(R.id.widget_calendar_row3, R.id.widget_calendar_dot3, R.id.widget_calendar_time3, R.id.widget_calendar_label3),
    CalendarAgendaRowIds(R.id.widget_calendar_row4, R.id.widget_calendar_dot4, R.id.widget_calendar_time4, R.id.widget_calendar_label4),
)

/**
 * Fixed German locale, so weekday abbreviations ignore the device language.
 */
internal val WEEKDAY_FORMATTER = DateTimeFormatter.ofPattern("EEE", Locale.GERMAN)
