/*
 * Renders a home-screen widget that lists up to four upcoming calendar entries, and a tap on it
 * opens the app on the calendar. onUpdate calls goAsync, fetches the agenda once on an IO
 * coroutine and then rebuilds the RemoteViews for every widget id. finish() runs in a finally
 * block, so the broadcast is released even if loading or rendering throws. updateWidget fills the
 * fixed rows from ROW_SPECS by index, hides unused rows and shows the empty-state view only when
 * there are no entries.
 */
package de.bellevan.nocturn.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import dagger.hilt.android.AndroidEntryPoint
import de.bellevan.nocturn.EXTRA_OPEN_CALENDAR
import de.bellevan.nocturn.MainActivity
import de.bellevan.nocturn.R
import de.bellevan.nocturn.data.repository.AgendaEntry
import de.bellevan.nocturn.data.repository.CalendarRepository
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Matches the four entries of ROW_SPECS; extra fetched entries would have no row to appear in.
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
 * The "EEE" pattern gives the abbreviated German weekday name for entries that are not today.
 */
internal val WEEKDAY_FORMATTER = DateTimeFormatter.ofPattern("EEE", Locale.GERMAN)

/**
 * Home-screen calendar widget showing the next upcoming agenda entries.
 *
 * Tapping anywhere on the widget opens the app on the calendar.
 */
@AndroidEntryPoint
class CalendarWidgetProvider : Hilt_CalendarWidgetProvider() {

    @Inject
    lateinit var calendarRepository: CalendarRepository

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        val pendingResult = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Fetched once per update and shared by every widget instance in appWidgetIds.
                val agenda = calendarRepository.getUpcomingAgenda(MAX_AGENDA_ITEMS)
                appWidgetIds.forEach { updateWidget(context, appWidgetManager, it, agenda) }
            } finally {
                pendingResult.finish()
            }
        }
    }

    private fun updateWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        widgetId: Int,
        agenda: List<AgendaEntry>,
    ) {
        val views = RemoteViews(context.packageName, R.layout.widget_calendar)
        // Captured once per update in the device's default zone, so all rows are compared against
        // the same day.
        val today = LocalDate.now()
        views.setViewVisibility(R.id.widget_calendar_empty, if (agenda.isEmpty()) View.VISIBLE else View.GONE)

        ROW_SPECS.forEachIndexed { index, ids ->
            val entry = agenda.getOrNull(index)
            // Rows past the end of the agenda are hidden; with two entries, rows 3 and 4 become
            // GONE, and the return moves on to the next index.
            if (entry == null) {
                views.setViewVisibility(ids.rowId, View.GONE)
                return@forEachIndexed
            }
            views.setViewVisibility(ids.rowId, View.VISIBLE)
            // RemoteViews invokes setColorFilter on the dot view by name and tints it with the
            // entry's ARGB color.
            views.setInt(ids.dotId, "setColorFilter", entry.colorArgb)
            val date = LocalDate.ofEpochDay(entry.epochDay)
            val dateLabel = if (date == today) context.getString(R.string.widget_calendar_today) else date.format(WEEKDAY_FORMATTER)
            // With timeLabel "14:00" the text is "<day>, 14:00"; a null timeLabel leaves only the
            // day label.
            views.setTextViewText(ids.timeId, if (entry.timeLabel != null) "$dateLabel, ${entry.timeLabel}" else dateLabel)
            views.setTextViewText(ids.labelId, entry.label)
        }

        val openAppIntent = Intent(context, MainActivity::class.java).apply {
            putExtra(EXTRA_OPEN_CALENDAR, true)
        }
        // Request code 4 with FLAG_UPDATE_CURRENT: all calendar widget instances share one
        // PendingIntent, apart from the clock widget's codes 1-3.
        val pendingIntent = PendingIntent.getActivity(
            context,
            4,
            openAppIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        views.setOnClickPendingIntent(R.id.widget_calendar_root, pendingIntent)

        // Replaces the whole widget layout each time, which is why every row's visibility is set
        // on every pass.
        appWidgetManager.updateAppWidget(widgetId, views)
    }

}
