/*
 * Checks the month view end to end, starting from MainActivity's calendar launch. It covers
 * entries and navigation, applying and removing rotations through the sidebar's phase questions,
 * contact birthdays with and without permission, and sharing the month as an iCalendar file. Data
 * is seeded before each launch through a repository that withDb builds on a database it opens and
 * closes around one block, so the activity reads what was stored. Month titles are built from
 * German month names so they match the header text.
 */
package de.bellevan.nocturn.calendar

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import contactsprovider.ContactsProviderStandIn
import de.bellevan.nocturn.EXTRA_OPEN_CALENDAR
import de.bellevan.nocturn.MainActivity
import de.bellevan.nocturn.contacts.ContactBirthdayRepository
import de.bellevan.nocturn.data.db.NocturnDatabase
import de.bellevan.nocturn.data.db.ShiftEntity
import de.bellevan.nocturn.data.repository.CalendarRepository
import de.bellevan.nocturn.di.DatabaseModule
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The month view's jobs, from the start of the app (launch extra EXTRA_OPEN_CALENDAR). */
@RunWith(RobolectricTestRunner::class)
class MonthJobsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val today = LocalDate.now()
    /**
     * Indexed by monthValue - 1, so March, with monthValue 3, maps to index 2; title appends the
     * year after a space.
     */
    private val months = listOf("Januar", "Februar", "März", "April", "Mai", "Juni", "Juli", "August", "September", "Oktober", "November", "Dezember")
    private fun title(month: YearMonth) = "${months[month.monthValue - 1]} ${month.year}"

    /**
     * Runs before each test so that every launch lands on the calendar. commit stores the flag
     * synchronously, before the activity starts.
     */
    @Before fun onboarded() {
        context.getSharedPreferences("nocturn_prefs", Context.MODE_PRIVATE).edit().putBoolean("onboarding_done", true).commit()
    }

    /**
     * Builds a repository the same way the rules test does, runs the block blocking with both the
     * database and the repository, and closes the database even if the block throws.
     */
    private fun <T> withDb(block: suspend (NocturnDatabase, CalendarRepository) -> T): T {
        val db = DatabaseModule.provideDatabase(context)
        val repository = CalendarRepository(
            db.jobDao(), db.shiftDao(), db.rotationDao(), db.calendarEntryDao(), db.lessonDao(), db.appointmentDao(),
            db.manualShiftEntryDao(), AppointmentReminderScheduler(context), db.taskDao(), ContactBirthdayRepository(context),
        )
        return try { runBlocking { block(db, repository) } } finally { db.close() }
    }

    /**
     * Every shift starts at 06:00 and lasts 480 minutes. The id that saveShift returns is what
     * rotation days refer to.
     */
    private suspend fun CalendarRepository.shift(jobId: Long, name: String) =
        saveShift(ShiftEntity(jobId = jobId, name = name, colorArgb = 0xFF1E88E5.toInt(), startHour = 6, startMinute = 0, durationMinutes = 480))

    /**
     * saveRotation with a null id adds a new rotation. Its id is taken from the last rotation
     * observed, which relies on the newest one being listed last.
     */
    private suspend fun CalendarRepository.rotation(jobId: Long, name: String, days: List<List<Long>>): Long {
        saveRotation(jobId, null, name, days)
        return observeAllRotations().first().last().id
    }

    private fun launch() = ActivityScenario.launch<MainActivity>(Intent(context, MainActivity::class.java).putExtra(EXTRA_OPEN_CALENDAR, true))
    /**
     * True when at least one node's whole text equals the given text.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = compose.waitUntil(10_000) { shown(text) }

    @Test
    fun monthShowsTheEntriesMovesAndOpensADay() {
        // Seeds one Früh shift applied from today, an appointment at noon today and an all-day
        // task for tomorrow.
        withDb { _, repo ->
            val job = repo.addJob("Klinik")
            repo.applyRotationRange(repo.rotation(job, "Woche", listOf(listOf(repo.shift(job, "Früh")))), today.toEpochDay(), 1)
            val noon = today.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
            repo.addAppointment("Zahnarzt", "", "", noon, noon + 3_600_000, false)
            repo.addTask("Steuer", "", today.plusDays(1).toEpochDay(), null, true)
        }
        val month = YearMonth.from(today)
        launch().use {
            waitFor("Zahnarzt")
            listOf(title(month), "Früh", "Zahnarzt", "Steuer").forEach { compose.onNodeWithText(it).assertExists() }
            // Each arrow moves the title by one month, and Heute returns it to the current month
            // before the next step.
            compose.onNodeWithContentDescription("Vorheriger Monat").performClick()
            compose.onNodeWithText(title(month.minusMonths(1))).assertExists()
            compose.onNodeWithContentDescription("Heute").performClick()
            compose.onNodeWithContentDescription("Nächster Monat").performClick()
            compose.onNodeWithText(title(month.plusMonths(1))).assertExists()
            compose.onNodeWithContentDescription("Heute").performClick()
            // Swiping over the grid (here from the weekday header "F") moves the month.
            compose.onNodeWithText("F").performTouchInput { swipeLeft(startX = centerX, endX = centerX - 200f) }
            compose.onNodeWithText(title(month.plusMonths(1))).assertExists()
            // This swipe starts 150 px left of centre and ends 100 px right of it, a 250 px drag
            // to the right that returns to the current month.
            compose.onNodeWithText("F").performTouchInput { swipeRight(startX = centerX - 150f, endX = centerX + 100f) }
            compose.onNodeWithText(title(month)).assertExists()
            // A day with entries opens the day view.
            waitFor("Zahnarzt")
            compose.onNodeWithText("Zahnarzt").performClick()
            // The day view's header is the full German date, so its appearance shows that today's
            // day was opened.
            waitFor(today.format(DateTimeFormatter.ofPattern("EEEE, d. MMMM yyyy", Locale.GERMAN)))
        }
    }

    @Test
    fun rotationIsAppliedThroughThePhaseQuestionsRemovedAndATemplateDeletedWithItsEntries() {
        // A Monday in the middle of the shown month, so its day number is unique on the grid.
        val start = YearMonth.from(today).atDay(15).with(java.time.temporal.TemporalAdjusters.nextOrSame(java.time.DayOfWeek.MONDAY))
        withDb { _, repo ->
            val job = repo.addJob("Klinik")
            val early = repo.shift(job, "Früh")
            val late = repo.shift(job, "Spät")
            // A 14-day pattern: Früh on days 0, 4 and 7, Spät on days 11 and 12, and empty
            // otherwise. Days 0 and 7 both open a week with Früh, so only the Friday that follows,
            // day 4 or day 11, tells the two phases apart.
            repo.rotation(job, "Wechsel", List(14) { i -> mapOf(0 to early, 4 to early, 7 to early, 11 to late, 12 to late)[i]?.let(::listOf).orEmpty() })
            val woche = repo.rotation(job, "Woche", listOf(listOf(repo.shift(job, "Nacht"))))
            // Woche's Nacht entries start the day after the chosen start. They give the month
            // something to wait for, and later something to delete.
            repo.applyRotationRange(woche, start.plusDays(1).toEpochDay(), 2)
        }
        launch().use {
            waitFor("Nacht")
            compose.onNodeWithContentDescription("Seitenleiste öffnen").performClick()
            compose.onNodeWithText("Wechsel (Klinik)").performClick()
            waitFor("Tippe auf den Starttag für „Wechsel“ im Kalender.")
            // Tapping the start day's number picks it as the rotation's first day.
            compose.onNodeWithText("${start.dayOfMonth}").performClick()
            // Weeks 1 and 2 both start on a Monday: the start day's shift, then the Friday's decide.
            waitFor("Welche Schicht hast du am $start?")
            compose.onNodeWithText("Früh", useUnmergedTree = true).performClick()
            compose.onNodeWithText("Vorschau zeigen").performClick()
            waitFor("Rotationsmuster bestätigen")
            // Choosing Spät for the Friday rules out phase 0, whose Friday is day 4 with Früh.
            compose.onNodeWithText("Spät", useUnmergedTree = true).performClick()
            compose.onNodeWithText("Übernehmen").performClick()
            waitFor("„Wechsel“ ab $start anwenden")
            compose.onNodeWithText("1 Monat").performClick()
            // Phase 7: the start day has "Früh", its Friday "Spät".
            fun day(date: LocalDate, label: String) = hasText("${date.dayOfMonth}") and hasText(label)
            compose.waitUntil(10_000) { compose.onAllNodes(day(start.plusDays(4), "Spät")).fetchSemanticsNodes().isNotEmpty() }
            compose.onNode(day(start, "Früh")).assertExists()

            compose.onNodeWithContentDescription("Seitenleiste öffnen").performClick()
            compose.onNodeWithContentDescription("Aus Kalender entfernen: Wechsel").performClick()
            compose.onNodeWithText("Entfernen").performClick()
            // Only Wechsel placed Spät, so its disappearance shows that the rotation's entries
            // were removed.
            compose.waitUntil(10_000) { !shown("Spät") }

            compose.onNodeWithContentDescription("Seitenleiste öffnen").performClick()
            compose.onNodeWithContentDescription("Vorlage löschen: Woche").performClick()
            compose.onNodeWithText("Löschen").performClick()
            // Deleting the Woche template takes its Nacht entries with it and removes its sidebar
            // item.
            compose.waitUntil(10_000) { !shown("Nacht") && !shown("Woche (Klinik)") }
        }
    }

    @Test
    fun birthdaysFromTheContactsShowInMonthDayAndWidgetAgenda() {
        // One birthday falls on today's date, with the year 1990. With READ_CONTACTS granted it
        // must appear in the month cell, in the day view with the age as today's year minus 1990,
        // and in the repository's upcoming agenda.
        shadowOf(context as Application).grantPermissions(Manifest.permission.READ_CONTACTS)
        Robolectric.setupContentProvider(ContactsProviderStandIn::class.java, "com.android.contacts")
            .addBirthday(1, "Anna", "1990-%02d-%02d".format(today.monthValue, today.dayOfMonth))
        launch().use {
            waitFor("🎂 Anna")
            compose.onNodeWithText("🎂 Anna").performClick()
            waitFor("Geburtstag · wird ${today.year - 1990}")
        }
        assertTrue(withDb { _, repo -> repo.getUpcomingAgenda(5) }.any { it.label == "🎂 Anna" })
    }

    @Test
    fun withoutTheContactsPermissionTheMonthWorksWithoutBirthdays() {
        // No permission is granted here. Waiting for the task first makes sure the birthday's
        // absence is checked after the month has loaded, not before.
        Robolectric.setupContentProvider(ContactsProviderStandIn::class.java, "com.android.contacts")
            .addBirthday(1, "Anna", "1990-%02d-%02d".format(today.monthValue, today.dayOfMonth))
        withDb { _, repo -> repo.addTask("Steuer", "", today.toEpochDay(), null, true) }
        launch().use {
            waitFor("Steuer")
            assertTrue(!shown("🎂 Anna"))
        }
    }

    @Test
    fun sharingWritesTheMonthAsIcsAndSendsIt() {
        withDb { _, repo ->
            val job = repo.addJob("Klinik")
            // The shift's name contains a semicolon, which iCalendar text must escape as a
            // backslash followed by a semicolon.
            repo.applyRotationRange(repo.rotation(job, "Woche", listOf(listOf(repo.shift(job, "Früh; Station 3")))), today.toEpochDay(), 1)
        }
        launch().use { scenario ->
            waitFor("Früh; Station 3")
            compose.onNodeWithContentDescription("Mehr").performClick()
            compose.onNodeWithText("Monat teilen").performClick()
            lateinit var sent: Intent
            // nextStartedActivity is read on the main thread through onActivity and polled until
            // the share has started something.
            compose.waitUntil(10_000) {
                var next: Intent? = null
                scenario.onActivity { next = shadowOf(it).nextStartedActivity }
                next?.also { sent = it } != null
            }
            assertEquals(Intent.ACTION_CHOOSER, sent.action)
            @Suppress("DEPRECATION") val send = sent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            // The chooser wraps the actual send intent, whose type and attached stream carry the
            // file.
            assertEquals("text/calendar", send.type)
            @Suppress("DEPRECATION") val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
            // The file behind the FileProvider address (opening it through the resolver needs JDK internals).
            assertEquals("content://de.bellevan.nocturn.fileprovider/calendar_share/", uri.toString().substringBeforeLast('/') + "/")
            // The shared files live under cacheDir/calendar_share, and the address ends in the
            // file name, so the file is read from there directly.
            val ics = java.io.File(context.cacheDir, "calendar_share/${uri.lastPathSegment}").readText()
            // iCalendar lines end in CRLF, so the CRLF after END:VCALENDAR leaves an empty last
            // element in the split.
            val lines = ics.split("\r\n")
            assertEquals(listOf("BEGIN:VCALENDAR", "VERSION:2.0"), lines.take(2))
            assertEquals(listOf("END:VCALENDAR", ""), lines.takeLast(2))
            // An all-day entry's DTSTART carries VALUE=DATE and the date alone as yyyyMMdd, built
            // here from today's year, month and day.
            val day = "%04d%02d%02d".format(today.year, today.monthValue, today.dayOfMonth)
            assertTrue(ics, ics.contains("BEGIN:VEVENT\r\n") && ics.contains("DTSTART;VALUE=DATE:$day\r\n") &&
                ics.contains("SUMMARY:Früh\\; Station 3\r\nEND:VEVENT"))
        }
    }
}
