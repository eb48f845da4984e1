/*
 * Tests the clock and calendar home-screen widget providers under Robolectric. Setup matches the
 * weather tests, and also registers both providers as runtime receivers and records every uncaught
 * exception in crashes. The tests insert appointments into the database, set an alarm clock, bind
 * widget ids through the shadow AppWidgetManager and send the update broadcast. The providers fill
 * their views off the main thread, so every check runs inside eventually, which idles the main
 * looper and retries. Taps click a widget view and launch the activity that the click started,
 * then check which tab is selected.
 */
package de.bellevan.nocturn.widget

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import de.bellevan.nocturn.MainActivity
import de.bellevan.nocturn.R
import de.bellevan.nocturn.data.db.AppointmentEntity
import de.bellevan.nocturn.di.DatabaseModule
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Collections
import java.util.Locale
import kotlinx.coroutines.runBlocking
import openweather.OpenWeatherServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetJobsTest {
    @get:Rule val compose = createEmptyComposeRule()

    private val context: Application = ApplicationProvider.getApplicationContext()
    private val server = OpenWeatherServer()
    /**
     * The shadow binds widget ids to providers and keeps the view inflated for each id. getViewFor
     * returns that view.
     */
    private val widgets = shadowOf(AppWidgetManager.getInstance(context))
    private val alarmManager = context.getSystemService(AlarmManager::class.java)!!
    private val db = DatabaseModule.provideDatabase(context)
    /**
     * Exceptions arrive from background threads, so the list is synchronized.
     */
    private val crashes = Collections.synchronizedList(mutableListOf<Throwable>())
    private val previousHandler = Thread.getDefaultUncaughtExceptionHandler()

    @Before fun weatherOnInBerlin() {
        // An uncaught exception on any thread is collected here. The clock test asserts that none
        // occurred.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        context.getSharedPreferences("nocturn_prefs", Context.MODE_PRIVATE).edit().putBoolean("onboarding_done", true)
            .putBoolean("weather_enabled", true).putString("weather_base_url", server.baseUrl).commit()
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(context.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 52.52; longitude = 13.40; time = System.currentTimeMillis() },
        )
        // Robolectric registers no receiver of the app's manifest; the widget host's broadcasts name their provider.
        context.registerReceiver(ClockWidgetProvider(), IntentFilter(), Context.RECEIVER_EXPORTED)
        context.registerReceiver(CalendarWidgetProvider(), IntentFilter(), Context.RECEIVER_EXPORTED)
    }

    @After fun stop() {
        server.close()
        db.close()
        Thread.setDefaultUncaughtExceptionHandler(previousHandler)
    }

    /**
     * Inserts a timed, one-hour appointment starting at hour:00 local time, daysAhead days from
     * today. The epoch-day fields come from the local date. runBlocking waits until the insert has
     * finished.
     */
    private fun appointment(title: String, daysAhead: Long, hour: Int, color: Int) = runBlocking {
        val start = LocalDate.now().plusDays(daysAhead).atTime(hour, 0).atZone(ZoneId.systemDefault())
        db.appointmentDao().insert(AppointmentEntity(
            title = title, location = "", description = "", startEpochMillis = start.toInstant().toEpochMilli(),
            endEpochMillis = start.toInstant().toEpochMilli() + 3_600_000, startEpochDay = start.toLocalDate().toEpochDay(),
            endEpochDay = start.toLocalDate().toEpochDay(), allDay = false, colorArgb = color,
        ))
    }

    /** Places the widgets and sends the update broadcast that the launcher's host would send. */
    private fun placeAndUpdate(provider: Class<*>, vararg ids: Int) {
        val component = ComponentName(context, provider)
        ids.forEach { widgets.bindAppWidgetId(it, component) }
        // One broadcast carries all ids in EXTRA_APPWIDGET_IDS.
        context.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(component)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids))
    }

    /** The providers fill the widgets off the main thread; checks are retried until they hold. */
    private fun eventually(check: () -> Unit) {
        // Up to 200 tries, 50 ms apart, so roughly 10 s in total. The last check() runs outside
        // runCatching, so a timeout fails with the real assertion.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (runCatching(check).isSuccess) return
            Thread.sleep(50)
        }
        check()
    }

    /**
     * Throws while the widget has no view yet or lacks the id. Inside eventually, that counts as
     * not ready yet.
     */
    private fun <T : View> view(widgetId: Int, viewId: Int): T = widgets.getViewFor(widgetId)!!.findViewById<T>(viewId)!!

    private fun text(widgetId: Int, viewId: Int) = view<TextView>(widgetId, viewId).text.toString()

    private fun visible(widgetId: Int, viewId: Int) = view<View>(widgetId, viewId).visibility == View.VISIBLE

    private fun dot(widgetId: Int, viewId: Int) = view<ImageView>(widgetId, viewId).colorFilter

    /** Taps a view of the widget and starts the activity its PendingIntent names, as the launcher would. */
    private fun tap(widgetId: Int, viewId: Int): ActivityScenario<MainActivity> {
        view<View>(widgetId, viewId).performClick()
        // The click's PendingIntent records the activity it started. Launching that intent in a
        // scenario lets the caller check the tab and close it with use.
        return ActivityScenario.launch(shadowOf(context).nextStartedActivity)
    }

    private fun assertTab(label: String) = compose.onNode(hasText(label) and isSelectable()).assertIsSelected()

    @Test
    fun clockWidgetsShowTimeDateNextAlarmWeatherAndTwoAgendaRowsTickEachMinuteAndOpenTheApp() {
        // Three appointments today. Two rows are expected: the first, then the second with "(+1)"
        // counting the one not shown.
        appointment("Besprechung", 0, 7, 0xFFE53935.toInt())
        appointment("Mittagessen", 0, 12, 0xFF43A047.toInt())
        appointment("Sport", 0, 18, 0xFF1E88E5.toInt())
        // The alarm is set for 06:30 tomorrow, and the next-alarm text is expected in German "EEE,
        // HH:mm" form.
        val alarmAt = LocalDate.now().plusDays(1).atTime(6, 30)
        alarmManager.setAlarmClock(
            AlarmManager.AlarmClockInfo(alarmAt.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), null),
            PendingIntent.getBroadcast(context, 0, Intent("wecker"), PendingIntent.FLAG_IMMUTABLE),
        )
        placeAndUpdate(ClockWidgetProvider::class.java, 11, 12)

        for (id in listOf(11, 12)) eventually {
            assertTrue(text(id, R.id.widget_clock_time).matches(Regex("\\d\\d:\\d\\d")))
            assertEquals(DateTimeFormatter.ofPattern("EEE, d. MMM", Locale.GERMAN).format(LocalDate.now()), text(id, R.id.widget_clock_date))
            assertEquals(DateTimeFormatter.ofPattern("EEE, HH:mm", Locale.GERMAN).format(alarmAt), text(id, R.id.widget_clock_next_alarm))
            assertTrue(visible(id, R.id.widget_clock_next_alarm_row))
            // One non-space token, a space, then whole degrees, as in "☀ 21°" or "🌧 -3°".
            assertTrue(text(id, R.id.widget_clock_weather).matches(Regex("\\S+ -?\\d+°")) && visible(id, R.id.widget_clock_weather))
            assertEquals("Heute, 07:00: Besprechung", text(id, R.id.widget_clock_agenda_text1))
            assertEquals("Heute, 12:00: Mittagessen (+1)", text(id, R.id.widget_clock_agenda_text2))
            // PorterDuffColorFilter is compared by value: the second row's dot carries the second
            // appointment's colour with SRC_ATOP.
            assertEquals(PorterDuffColorFilter(0xFF43A047.toInt(), PorterDuff.Mode.SRC_ATOP), dot(id, R.id.widget_clock_agenda_dot2))
        }

        // single() fails unless exactly one alarm repeats every 60 000 ms. It must also fire on a
        // whole minute, such as 12:34:00.000, which leaves a remainder of 0.
        val tick = shadowOf(alarmManager).scheduledAlarms.single { it.interval == 60_000L }
        assertEquals(0L, tick.triggerAtTime % 60_000L)
        // Blanking the time means only an update caused by the fired alarm can make the pattern
        // match again.
        view<TextView>(11, R.id.widget_clock_time).text = ""
        shadowOf(alarmManager).fireAlarm(tick)
        eventually { assertTrue(text(11, R.id.widget_clock_time).matches(Regex("\\d\\d:\\d\\d"))) }

        // The calendar widget, updated last, must not take over the clock widget's tap.
        placeAndUpdate(CalendarWidgetProvider::class.java, 21)
        // Waits until the calendar widget is filled before tapping the clock widget.
        eventually { assertTrue(visible(21, R.id.widget_calendar_row1)) }
        tap(12, R.id.widget_clock_root).use { assertTab("Wecker") }
        assertEquals(emptyList<Throwable>(), crashes.toList()) // one broadcast, one goAsync: none for a second widget
    }

    @Test
    fun calendarWidgetShowsTheEmptyTextOrFourAgendaRowsAndOpensTheMonthView() {
        placeAndUpdate(CalendarWidgetProvider::class.java, 21)
        eventually {
            assertTrue(visible(21, R.id.widget_calendar_empty))
            // With no appointments, the empty text shows and the first row is hidden.
            assertTrue(!visible(21, R.id.widget_calendar_row1))
        }

        (1..5).forEach { appointment("Termin $it", it - 1L, 9, 0xFF8E24AA.toInt()) }
        placeAndUpdate(CalendarWidgetProvider::class.java, 21)
        eventually {
            assertTrue(!visible(21, R.id.widget_calendar_empty))
            assertEquals("Heute, 09:00", text(21, R.id.widget_calendar_time1))
            assertEquals("Termin 4", text(21, R.id.widget_calendar_label4))
            assertEquals(PorterDuffColorFilter(0xFF8E24AA.toInt(), PorterDuff.Mode.SRC_ATOP), dot(21, R.id.widget_calendar_dot4))
        }
        // Every row view in ROW_SPECS must be visible: exactly four.
        assertEquals(listOf(true, true, true, true), ROW_SPECS.map { visible(21, it.rowId) })

        tap(21, R.id.widget_calendar_root).use { assertTab("Kalender") }
    }
}
