/*
 * Renders a home-screen clock widget showing the date, time, next system alarm, current weather
 * and up to two upcoming calendar entries, and re-renders it once a minute. Standard widget
 * broadcasts and a private minute tick both end in refreshWidgets, which loads weather and agenda
 * once on a background coroutine and then builds a fresh RemoteViews for each widget id. onUpdate
 * and onEnabled register the repeating tick, and onDisabled cancels it; the cancel only matches
 * because tickPendingIntent rebuilds the same broadcast intent each time.
 */
package de.bellevan.nocturn.widget

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews

import dagger.hilt.android.AndroidEntryPoint

import de.bellevan.nocturn.EXTRA_OPEN_CALENDAR
import de.bellevan.nocturn.EXTRA_OPEN_WEATHER
import de.bellevan.nocturn.MainActivity
import de.bellevan.nocturn.R
import de.bellevan.nocturn.data.repository.AgendaEntry
import de.bellevan.nocturn.data.repository.CalendarRepository
import de.bellevan.nocturn.data.repository.WidgetAgenda
import de.bellevan.nocturn.weather.WeatherRepository

import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Custom broadcast action sent by the repeating alarm; onReceive refreshes only on this action.
 */
private const val ACTION_TICK = "de.bellevan.nocturn.widget.ACTION_CLOCK_TICK"
/**
 * Number of agenda entries requested from the repository, matching the two row slots in
 * AGENDA_ROW_SPECS.
 */
private const val AGENDA_SHOWN_COUNT = 2

private val DATE_FORMATTER = DateTimeFormatter.ofPattern("EEE, d. MMM", Locale.GERMAN)
private val TIME_FORMATTER = DateTimeFormatter.ofPattern("HH:mm", Locale.GERMAN)
private val NEXT_ALARM_FORMATTER = DateTimeFormatter.ofPattern("EEE, HH:mm", Locale.GERMAN)
private val AGENDA_WEEKDAY_FORMATTER = DateTimeFormatter.ofPattern("EEE", Locale.GERMAN)

/**
 * Each entry pairs a row container with its colour dot and text view; list position is the agenda
 * entry index, so the widget never shows more than two entries.
 */
private val AGENDA_ROW_SPECS =
    listOf(
        ClockAgendaRowIds(R.id.widget_clock_agenda_row1, R.id.widget_clock_agenda_dot1, R.id.widget_clock_agenda_text1),
        ClockAgendaRowIds(R.id.widget_clock_agenda_row2, R.id.widget_clock_agenda_dot2, R.id.widget_clock_agenda_text2),
    )

/**
 * Uhr-Widget mit Datum, Uhrzeit, nächstem Wecker, Wetter und den nächsten Kalendereinträgen.
 *
 * `android:updatePeriodMillis` ist bei AppWidgetProvider auf >=30 Minuten gedrosselt; daher
 * löst ein wiederkehrender Wecker jede Minute eine vollständige Aktualisierung aus.
 */
@AndroidEntryPoint
class ClockWidgetProvider : Hilt_ClockWidgetProvider() {
    // Filled by Hilt's generated base class when a broadcast arrives, before the update callbacks
    // read it.
    @Inject lateinit var weatherRepository: WeatherRepository

    @Inject lateinit var calendarRepository: CalendarRepository

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
    ) {
        refreshWidgets(context, appWidgetManager, appWidgetIds)
        scheduleTicks(context)
    }

    override fun onReceive(
        context: Context,
        intent: Intent,
    ) {
        // Calling super first lets AppWidgetProvider dispatch the standard update, enable and
        // disable broadcasts to the overrides above.
        super.onReceive(context, intent)
        if (intent.action == ACTION_TICK) {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            // The tick intent carries no widget ids, so every placed instance of this provider is
            // looked up and refreshed.
            val ids = appWidgetManager.getAppWidgetIds(ComponentName(context, ClockWidgetProvider::class.java))
            refreshWidgets(context, appWidgetManager, ids)
        }
    }

    override fun onEnabled(context: Context) = scheduleTicks(context)

    override fun onDisabled(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Matches the alarm set in scheduleTicks because tickPendingIntent yields an equal
        // PendingIntent (same request code, component and action).
        alarmManager.cancel(tickPendingIntent(context))
    }

    // goAsync may be called only once per broadcast, so one call covers every widget id.
    private fun refreshWidgets(
        context: Context,
        appWidgetManager: AppWidgetManager,
        widgetIds: IntArray,
    ) {
        val pendingResult = goAsync()
        // Network and calendar reads run off the main thread, while the held pendingResult keeps
        // the broadcast alive until finish.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // A failed weather fetch becomes null, which later hides the weather view instead
                // of aborting the whole refresh.
                val weather = runCatching { weatherRepository.currentWeather() }.getOrNull()
                // A failed agenda query falls back to an empty agenda, so both agenda rows are
                // hidden rather than left stale.
                val agenda =
                    runCatching { calendarRepository.getUpcomingAgendaForWidget(AGENDA_SHOWN_COUNT) }
                        .getOrNull() ?: WidgetAgenda(emptyList(), 0)
                widgetIds.forEach { widgetId ->
                    updateWidget(context, appWidgetManager, widgetId, weather?.let { "${it.emoji} ${it.temperatureCelsius}°" }, agenda)
                }
            } finally {
                // Runs even when an update throws, so the broadcast is always released.
                pendingResult.finish()
            }
        }
    }

    private fun updateWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        widgetId: Int,
        weatherLabel: String?,
        agenda: WidgetAgenda,
    ) {
        val views = RemoteViews(context.packageName, R.layout.widget_clock)

        // Uses the device's default zone, and the text is reformatted from this instant on every
        // tick.
        val now = LocalDateTime.now()
        views.setTextViewText(R.id.widget_clock_date, DATE_FORMATTER.format(now))
        views.setTextViewText(R.id.widget_clock_time, TIME_FORMATTER.format(now))

        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Returns the next alarm clock registered with the system by any app, or null when none is
        // set; the row is hidden in that case.
        val nextAlarm = alarmManager.nextAlarmClock
        if (nextAlarm != null) {
            val nextAlarmTime =
                Instant.ofEpochMilli(nextAlarm.triggerTime)
                    .atZone(ZoneId.systemDefault())
                    .toLocalDateTime()
            views.setTextViewText(R.id.widget_clock_next_alarm, NEXT_ALARM_FORMATTER.format(nextAlarmTime))
            views.setViewVisibility(R.id.widget_clock_next_alarm_row, View.VISIBLE)
        } else {
            views.setViewVisibility(R.id.widget_clock_next_alarm_row, View.GONE)
        }

        if (weatherLabel != null) {
            views.setTextViewText(R.id.widget_clock_weather, weatherLabel)
            views.setViewVisibility(R.id.widget_clock_weather, View.VISIBLE)
        } else {
            views.setViewVisibility(R.id.widget_clock_weather, View.GONE)
        }

        applyAgenda(views, agenda)

        // Distinct request codes keep the three PendingIntents apart, because extras alone do not
        // make intents differ, so without them all three would collapse into one.
        val openAppPending = activityPendingIntent(context, requestCode = 1) {}
        val openWeatherPending =
            activityPendingIntent(context, requestCode = 2) { putExtra(EXTRA_OPEN_WEATHER, true) }
        val openCalendarPending =
            activityPendingIntent(context, requestCode = 3) { putExtra(EXTRA_OPEN_CALENDAR, true) }

        views.setOnClickPendingIntent(R.id.widget_clock_date, openAppPending)
        views.setOnClickPendingIntent(R.id.widget_clock_time, openAppPending)
        views.setOnClickPendingIntent(R.id.widget_clock_next_alarm_row, openAppPending)
        // The root opens the app for taps anywhere not covered by the more specific weather and
        // agenda targets.
        views.setOnClickPendingIntent(R.id.widget_clock_root, openAppPending)
        views.setOnClickPendingIntent(R.id.widget_clock_weather, openWeatherPending)
        views.setOnClickPendingIntent(R.id.widget_clock_agenda_row1, openCalendarPending)
        views.setOnClickPendingIntent(R.id.widget_clock_agenda_row2, openCalendarPending)

        appWidgetManager.updateAppWidget(widgetId, views)
    }

    private fun activityPendingIntent(
        context: Context,
        requestCode: Int,
        putExtras: Intent.() -> Unit,
    ): PendingIntent {
        val intent = Intent(context, MainActivity::class.java).apply(putExtras)
        return PendingIntent.getActivity(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
    }

    private fun applyAgenda(
        views: RemoteViews,
        agenda: WidgetAgenda,
    ) {
        val today = LocalDate.now()
        AGENDA_ROW_SPECS.forEachIndexed { index, rowIds ->
            val entry = agenda.entries.getOrNull(index)
            if (entry == null) {
                views.setViewVisibility(rowIds.rowId, View.GONE)
            } else {
                views.setViewVisibility(rowIds.rowId, View.VISIBLE)
                // Tints the dot image with the entry's ARGB colour.
                views.setInt(rowIds.dotId, "setColorFilter", entry.colorArgb)
                // The hidden-entry count is appended only to the row whose index is the last index
                // of the entry list; for example, one entry with extraCountForLastDay 3 shows "…
                // (+3)" in row one and hides row two.
                val extraSuffix =
                    if (index == agenda.entries.lastIndex && agenda.extraCountForLastDay > 0) {
                        " (+${agenda.extraCountForLastDay})"
                    } else {
                        ""
                    }
                views.setTextViewText(
                    rowIds.textId,
                    formatAgendaText(entry, today) + extraSuffix,
                )
            }
        }
    }

    private fun formatAgendaText(
        entry: AgendaEntry,
        today: LocalDate,
    ): String {
        // epochDay counts days since 1970-01-01, so it compares directly with today's LocalDate.
        val date = LocalDate.ofEpochDay(entry.epochDay)
        val dayLabel =
            if (date == today) {
                "Heute"
            } else {
                date.format(AGENDA_WEEKDAY_FORMATTER)
            }
        // A null timeLabel adds nothing; for example, an entry for today with timeLabel "09:30"
        // and label "Team" becomes "Heute, 09:30: Team".
        val timePart = entry.timeLabel?.let { ", $it" }.orEmpty()
        return "$dayLabel$timePart: ${entry.label}"
    }

    private fun scheduleTicks(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Erster Feuerzeitpunkt auf der nächsten vollen Minute, danach jede Minute.
        val nextMinuteMillis = (System.currentTimeMillis() / 60_000L + 1) * 60_000L
        // RTC does not wake a sleeping device, and the platform may deliver repeating alarms late.
        // Rescheduling with the same PendingIntent replaces the earlier alarm instead of adding a
        // second one.
        alarmManager.setRepeating(
            AlarmManager.RTC,
            nextMinuteMillis,
            60_000L,
            tickPendingIntent(context),
        )
    }

    private fun tickPendingIntent(context: Context): PendingIntent =
        PendingIntent.getBroadcast(
            context,
            0,
            Intent(context, ClockWidgetProvider::class.java).apply { action = ACTION_TICK },
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
}
