/*
 * Drives the calendar screens through Compose UI tests on a phone-sized Robolectric display. Most
 * tests start from MainActivity with the open-calendar extra, and one starts
 * AddAppointmentActivity directly with an insert-event intent. Data is seeded and checked through
 * short-lived database connections from db. Helpers wait for text, click, retry icon taps and type
 * into labelled fields. The tests cover the day view's contents and task ticking, adding
 * appointments, tasks and manual shifts with their alarms, editing jobs, shifts and lessons,
 * rotations, and the shift setup wizard.
 */
package de.bellevan.nocturn.calendar

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import contactsprovider.ContactsProviderStandIn
import de.bellevan.nocturn.EXTRA_OPEN_CALENDAR
import de.bellevan.nocturn.MainActivity
import de.bellevan.nocturn.data.db.AppointmentEntity
import de.bellevan.nocturn.data.db.HolidayEntity
import de.bellevan.nocturn.data.db.HolidaySettingsEntity
import de.bellevan.nocturn.data.db.JobEntity
import de.bellevan.nocturn.data.db.ManualShiftEntryEntity
import de.bellevan.nocturn.data.db.NocturnDatabase
import de.bellevan.nocturn.data.db.ShiftEntity
import de.bellevan.nocturn.data.db.TaskEntity
import de.bellevan.nocturn.di.DatabaseModule
import java.time.LocalDate
import java.time.ZoneId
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
import org.robolectric.annotation.Config

/** The calendar screens' jobs, from the app's start (MainActivity) or the manifest's entry points. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class CalendarScreensTest {
    /**
     * An empty rule, because the activities are started by ActivityScenario rather than by the
     * rule.
     */
    @get:Rule val compose = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val tomorrow = LocalDate.now().plusDays(1)
    private val alarmManager = shadowOf(context.getSystemService(AlarmManager::class.java))

    /**
     * Opens the database for one block, runs the block with the database as receiver, and closes
     * it even when the block throws. So no connection stays open between seeding, the UI run and
     * the checks.
     */
    private fun <T> db(block: suspend NocturnDatabase.() -> T): T {
        val db = DatabaseModule.provideDatabase(context)
        try { return runBlocking { db.block() } } finally { db.close() }
    }

    private fun launchCalendar(): ActivityScenario<MainActivity> {
        // Marks onboarding as done before the launch. commit writes synchronously, so the flag is
        // stored before MainActivity starts and reads it.
        context.getSharedPreferences("nocturn_prefs", Context.MODE_PRIVATE).edit().putBoolean("onboarding_done", true).commit()
        return ActivityScenario.launch(Intent(context, MainActivity::class.java).putExtra(EXTRA_OPEN_CALENDAR, true))
    }

    /**
     * Waits up to ten seconds for any node whose text contains the given text.
     */
    private fun waitFor(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    private fun click(text: String, substring: Boolean = false) {
        waitFor(text)
        val node = compose.onAllNodesWithText(text, substring).onFirst()
        // performScrollTo throws for a node outside any scrollable container, so that failure is
        // ignored and the click goes ahead.
        runCatching { node.performScrollTo() }
        node.performClick()
    }

    /** Clicks an icon by its description; a tap during a screen transition is tried again. */
    private fun clickIcon(description: String) {
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty() }
        // Five tries with half a second of test-clock time between them. The last call is outside
        // runCatching, so a tap that keeps failing fails the test with its own error.
        repeat(5) {
            if (runCatching { compose.onNodeWithContentDescription(description).performClick() }.isSuccess) return
            compose.mainClock.advanceTimeBy(500)
        }
        compose.onNodeWithContentDescription(description).performClick()
    }

    /**
     * Matches the editable node whose text semantics include the label, which is how a labelled
     * text field is found, and types into it.
     */
    private fun type(label: String, text: String) = compose.onNode(hasSetTextAction() and hasText(label)).performTextInput(text)

    private fun hasText(label: String) = androidx.compose.ui.test.hasText(label)

    /** Seeds a task for tomorrow and opens tomorrow's day view from the month. */
    /** Robolectric registers no receiver of the app's manifest; this one is registered as it declares it. */
    @Before fun registerTheManifestsReminderReceiver() {
        context.registerReceiver(AppointmentReminderReceiver(), IntentFilter(), Context.RECEIVER_NOT_EXPORTED)
    }

    /**
     * Seeds an all-day task due tomorrow, launches the calendar, clicks monthLabel in tomorrow's
     * month cell and waits for the day view's Aufgaben heading. monthLabel defaults to the task's
     * title; a test whose cell shows other entries first passes one of those instead.
     */
    private fun openTomorrow(monthLabel: String = "Einkaufen"): ActivityScenario<MainActivity> {
        db { taskDao().insert(TaskEntity(title = "Einkaufen", notes = "Milch", dueEpochDay = tomorrow.toEpochDay(), dueEpochMillis = null, allDay = true, colorArgb = 0)) }
        return launchCalendar().also { click(monthLabel); waitFor("Aufgaben") }
    }

    /**
     * Seeds the job Klinik with the shift Nachtdienst, starting at 22:00 and lasting 480 minutes,
     * so the UI shows 22:00–06:00. With wakeup the latest wake-up is 20:30; otherwise the shift
     * has none. Returns the job id.
     */
    private fun addShiftJob(wakeup: Boolean = false): Long = db {
        val job = jobDao().insert(JobEntity(name = "Klinik"))
        shiftDao().insert(ShiftEntity(jobId = job, name = "Nachtdienst", colorArgb = 0, startHour = 22, startMinute = 0, durationMinutes = 480,
            latestWakeupHour = if (wakeup) 20 else null, latestWakeupMinute = if (wakeup) 30 else null))
        job
    }

    /**
     * A birthday, a manual shift, an appointment, a public holiday and a task all fall on
     * tomorrow. The day view must list each one with its times, the birthday's age and the task's
     * notes. Clicking the task ticks it, which both the checked node and the stored completed flag
     * confirm.
     */
    @Test
    fun dayViewShowsShiftsAppointmentsHolidaysBirthdaysAndTasksAndTicksATask() {
        shadowOf(context as Application).grantPermissions(Manifest.permission.READ_CONTACTS)
        Robolectric.setupContentProvider(ContactsProviderStandIn::class.java, "com.android.contacts")
            .addBirthday(1, "Oma Erna", "1950-%02d-%02d".format(tomorrow.monthValue, tomorrow.dayOfMonth))
        val job = addShiftJob()
        db {
            manualShiftEntryDao().insert(ManualShiftEntryEntity(jobId = job, shiftId = shiftDao().observeAll().first().single().id, dateEpochDay = tomorrow.toEpochDay()))
            val noon = tomorrow.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
            appointmentDao().insert(AppointmentEntity(title = "Elternabend", location = "Schule", description = "", startEpochMillis = noon,
                endEpochMillis = noon + 3_600_000, startEpochDay = tomorrow.toEpochDay(), endEpochDay = tomorrow.toEpochDay(), allDay = false, colorArgb = 0))
            // The settings row turns public holidays on for the same subdivision code the seeded
            // holiday carries.
            holidaySettingsDao().insert(HolidaySettingsEntity(subdivisionCode = "BY", subdivisionLabel = "Bayern", showPublicHolidays = true))
            holidayDao().insertAll(listOf(HolidayEntity(subdivisionCode = "BY", type = "PUBLIC", name = "Testfeiertag",
                startEpochDay = tomorrow.toEpochDay(), endEpochDay = tomorrow.toEpochDay())))
        }
        // The month cell shows three labels; the appointment comes first.
        openTomorrow("Elternabend").use {
            listOf("Nachtdienst", "22:00–06:00", "Elternabend", "12:00–13:00", "Testfeiertag", "Oma Erna", "Geburtstag · wird ${tomorrow.year - 1950}", "Milch")
                .forEach(::waitFor)
            click("Einkaufen")
            // A node in the on state appears once the task's checkbox is ticked. Waiting for it
            // comes before the database check, so the update has had time to land.
            compose.waitUntil(10_000) { compose.onAllNodes(isOn()).fetchSemanticsNodes().isNotEmpty() }
            assertTrue(db { taskDao().observeRange(0, Long.MAX_VALUE).first().single().completed })
        }
    }

    @Test
    fun appointmentAddedInTheAppArmsItsReminderWhoseNotificationOpensTheCalendar() {
        // The form opens on tomorrow at 08:00–09:00, so the one-hour reminder is expected at 07:00
        // tomorrow.
        openTomorrow().use {
            clickIcon("Neu anlegen")
            click("Termin")
            click("Speichern")
            // The view model refuses the empty title, so the form stays.
            compose.onNodeWithText("Termin eintragen").assertExists()
            type("Titel", "Zahnarzt")
            // Saving with an empty title first, then a title and a reminder choice, checks the
            // refusal and the success in one form.
            click("1 Std. vorher")
            click("Speichern")
            waitFor("Zahnarzt")
            waitFor("08:00–09:00")
        }
        // Other alarms may be set, so the reminder is picked as the one whose PendingIntent
        // targets the reminder receiver.
        val reminder = alarmManager.scheduledAlarms.single { shadowOf(it.operation).savedIntent.component?.className == AppointmentReminderReceiver::class.java.name }
        assertEquals(tomorrow.atTime(7, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), reminder.triggerAtTime)

        // AlarmManager fires the broadcast; the receiver posts the notification.
        shadowOf(context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        reminder.operation!!.send()
        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
        // The broadcast is handled on the main looper, so the looper is idled while waiting for
        // the notification.
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); notifications.allNotifications.isNotEmpty() }
        val notification = notifications.allNotifications.single()
        assertEquals("Zahnarzt", shadowOf(notification).contentTitle)
        // Tapping the notification must open MainActivity with the open-calendar extra set to
        // true.
        val open = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, open.component?.className)
        assertTrue(open.getBooleanExtra(EXTRA_OPEN_CALENDAR, false))
    }

    @Test
    fun insertEventIntentOpensThePrefilledFormAndSaves() {
        // ACTION_INSERT with the event directory MIME type and CalendarContract's extra names is
        // how other apps ask to add an event. setPackage keeps resolution inside this app. The
        // form must show the prefilled values and store them unchanged, with the end 1_800_000 ms,
        // or 30 minutes, after the start.
        val begin = tomorrow.atTime(15, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        val intent = Intent(Intent.ACTION_INSERT).setType("vnd.android.cursor.dir/event").setPackage(context.packageName)
            .putExtra("title", "Teambesprechung").putExtra("eventLocation", "Raum 2")
            .putExtra("beginTime", begin).putExtra("endTime", begin + 1_800_000)
        ActivityScenario.launch<AddAppointmentActivity>(intent).use { scenario ->
            waitFor("Teambesprechung")
            waitFor("Raum 2")
            lateinit var activity: AddAppointmentActivity
            scenario.onActivity { activity = it }
            click("Speichern")
            // Saving finishes the activity. The main looper is idled in the wait so the save's
            // main-thread work completes.
            compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); activity.isFinishing }
        }
        val saved = db { appointmentDao().observeRange(0, Long.MAX_VALUE).first().single() }
        assertEquals(listOf("Teambesprechung", "Raum 2", begin, begin + 1_800_000),
            listOf(saved.title, saved.location, saved.startEpochMillis, saved.endEpochMillis))
    }

    @Test
    fun taskAndManualShiftAreAddedOnTheDayAndTheShiftWakeupAlarmFollows() {
        // The shift has a latest wake-up, so adding a manual Nachtdienst entry for tomorrow from
        // the day view must create the automatic wake-up alarm at 20:30 on that day.
        addShiftJob(wakeup = true)
        openTomorrow().use {
            clickIcon("Neu anlegen")
            click("Aufgabe")
            type("Titel", "Putzen")
            click("Speichern")
            waitFor("Putzen")

            clickIcon("Neu anlegen")
            // This first Schicht picks the entry type in the new-item menu. After Job and Klinik
            // select the job, the second Schicht opens the form's shift field, which offers that
            // job's shifts.
            click("Schicht")
            click("Job")
            click("Klinik")
            click("Schicht")
            click("Nachtdienst")
            click("Speichern")
            waitFor("22:00–06:00")
        }
        val alarm = db { alarmDao().getAutoShiftWakeupAlarm() }!!
        assertEquals(listOf<Any?>(20, 30, tomorrow.toEpochDay()), listOf(alarm.hour, alarm.minute, alarm.autoShiftWakeupEpochDay))
    }

    @Test
    fun jobListOpensAndDeletesJobsAndJobDetailSwitchesModeAndEditsShiftsAndOpensTheRotationEditor() {
        // Deletes the second job, adds and renames a shift through the job detail, switches the
        // job's mode to school and back, and opens a new rotation. The final checks prove that the
        // rename changed the existing shift rather than adding one.
        addShiftJob()
        db { jobDao().insert(JobEntity(name = "Praktikum")) }
        launchCalendar().use {
            compose.onNodeWithContentDescription("Mehr").performClick()
            waitFor("Kalendervorlagen")
            // Once the menu is open the text matches more than one node; the last one is clicked.
            compose.onAllNodesWithText("Kalendervorlagen").onLast().performClick()
            waitFor("Praktikum")
            // The second delete button is pressed. The wait below confirms that Praktikum is the
            // job that went.
            compose.onAllNodes(androidx.compose.ui.test.hasContentDescription("Löschen"))[1].performClick()
            compose.waitUntil(10_000) { compose.onAllNodesWithText("Praktikum").fetchSemanticsNodes().isEmpty() }

            click("Klinik")
            clickIcon("Hinzufügen")
            // Choosing Früh while adding a shift gives a shift the list shows as 06:00–14:00.
            click("Früh")
            click("Speichern")
            waitFor("06:00–14:00")
            click("Früh")
            // The name field is cleared before typing, so the new name replaces the old one
            // instead of being appended.
            compose.onNode(hasText("Name") and hasSetTextAction()).run { performTextClearance(); performTextInput("Frühdienst") }
            click("Speichern")
            waitFor("Frühdienst")

            // Switching the job to Schule / Uni shows the empty lesson list; switching back
            // restores the shift tabs, including Rotationen.
            click("Schule / Uni")
            waitFor("Noch keine Unterrichtsstunden")
            click("Schichtarbeit")
            click("Rotationen")
            waitFor("Noch keine Rotation angelegt")
            clickIcon("Hinzufügen")
            waitFor("Neues Muster")
        }
        assertEquals(listOf("Klinik"), db { jobDao().observeAll().first().map { it.name } })
        assertEquals(listOf("Nachtdienst", "Frühdienst"), db { shiftDao().observeAll().first().map { it.name } })
    }

    /** At phone width Robolectric measures an AlertDialog holding a text field without end; a tablet width doesn't. */
    @Test
    @Config(qualifiers = "sw600dp-w800dp-h1280dp")
    fun jobListAddsAJobNamedWithPercentWhoseTimetableTakesAndEditsLessons() {
        // A percent sign in the job's name must survive saving and display. Switching to Schule /
        // Uni stores the mode STUDENT. Editing the lesson, which first shows 08:00–08:45, renames
        // it rather than adding a second one.
        launchCalendar().use {
            compose.onNodeWithContentDescription("Mehr").performClick()
            waitFor("Kalendervorlagen")
            compose.onAllNodesWithText("Kalendervorlagen").onLast().performClick()
            clickIcon("Job hinzufügen")
            type("Name", "50% Stelle")
            click("Anlegen")
            click("50% Stelle")
            click("Schule / Uni")
            waitFor("Noch keine Unterrichtsstunden")
            clickIcon("Hinzufügen")
            type("Name (z.B. Deutsch, Mathe)", "Mathe")
            click("Speichern")
            waitFor("08:00–08:45")
            click("Mathe")
            compose.onNode(hasText("Name (z.B. Deutsch, Mathe)") and hasSetTextAction()).run { performTextClearance(); performTextInput("Deutsch") }
            click("Speichern")
            waitFor("Deutsch")
        }
        val job = db { jobDao().observeAll().first().single() }
        assertEquals(listOf("50% Stelle", "STUDENT"), listOf(job.name, job.mode))
        assertEquals(listOf("Deutsch"), db { lessonDao().observeForJob(job.id).first().map { it.name } })
    }

    @Test
    fun rotationEditorWarnsBeforeLeavingUnsavedChangesAndSaves() {
        // Pressing back with unsaved changes asks for confirmation. Choosing to keep editing keeps
        // the name and both days, which the save then stores.
        addShiftJob()
        launchCalendar().use {
            compose.onNodeWithContentDescription("Mehr").performClick()
            click("Kalendervorlagen")
            click("Klinik")
            click("Rotationen")
            waitFor("Noch keine Rotation angelegt")
            clickIcon("Hinzufügen")
            type("Name", "Nachtwoche")
            // Nachtdienst adds a day with that shift and Leer adds an empty day, giving the two
            // stored days.
            click("Nachtdienst")
            click("Leer")
            compose.onNodeWithContentDescription("Zurück").performClick()
            waitFor("Änderungen verwerfen?")
            click("Weiter bearbeiten")
            compose.onNodeWithContentDescription("Speichern").performClick()
            click("Rotationen")
            waitFor("Nachtwoche")
        }
        val rotation = db { rotationDao().observeAll().first().single() }
        assertEquals(2, db { rotationDao().getDaysOnce(rotation.id).size })
    }

    @Test
    fun shiftSetupWizardFromTheDayLeadsToTheRotationEditor() {
        // The rotation option on the day first asks for a shift job. The setup step lists its
        // shifts and adds Spät at 14:00–22:00, and Weiter then leads on to the rotation editor.
        addShiftJob()
        openTomorrow().use {
            clickIcon("Neu anlegen")
            click("Dienstplan (Rotation)")
            // Matched by substring because the option's label carries more text in parentheses
            // after the job name.
            click("Klinik (", substring = true)
            waitFor("Schichten einrichten")
            waitFor("Nachtdienst")
            compose.onNodeWithContentDescription("Schicht hinzufügen").performClick()
            click("Spät")
            click("Speichern")
            waitFor("14:00–22:00")
            click("Weiter")
            waitFor("Neues Muster")
        }
        assertEquals(listOf("Nachtdienst", "Spät"), db { shiftDao().observeAll().first().map { it.name } })
    }
}
