/*
 * Drives the alarm features end to end under Robolectric. The alarm list and editor are driven
 * through Compose on MainActivity, and the alarm and boot receivers through broadcasts. Rows are
 * seeded and read over a second connection to the app's Room database. Scheduled triggers are read
 * from the shadow AlarmManager and compared with times from AlarmRepeat or from seeded shifts.
 * Writes and scheduling finish on other threads, so checks poll through waitFor. The @Before step
 * must run first: it marks onboarding done and registers the receivers every test relies on.
 */
package de.bellevan.nocturn.alarm

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import de.bellevan.nocturn.MainActivity
import de.bellevan.nocturn.data.db.AlarmEntity
import de.bellevan.nocturn.data.db.AppointmentEntity
import de.bellevan.nocturn.data.db.CalendarEntryEntity
import de.bellevan.nocturn.data.db.JobEntity
import de.bellevan.nocturn.data.db.NocturnDatabase
import de.bellevan.nocturn.data.db.RotationEntity
import de.bellevan.nocturn.data.db.ShiftEntity
import de.bellevan.nocturn.di.DatabaseModule
import de.bellevan.nocturn.ringing.AlarmRingingService
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J4-J7 and J14 from the start: MainActivity, and the receivers through the broadcasts Android sends. */
@RunWith(RobolectricTestRunner::class)
class AlarmJobsTest {
    /**
     * An empty rule: activities come only from ActivityScenario, and the receiver tests launch
     * none.
     */
    @get:Rule val compose = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * The shadow records every alarm set on the system service, with its trigger time and
     * PendingIntent.
     */
    private val alarmManager = shadowOf(context.getSystemService(AlarmManager::class.java))

    @Before fun onboardedWithTheManifestsReceivers() {
        context.getSharedPreferences("nocturn_prefs", Context.MODE_PRIVATE).edit().putBoolean("onboarding_done", true).commit()
        // Robolectric registers no receiver of the app's manifest; these are registered as it declares them.
        context.registerReceiver(AlarmReceiver(), IntentFilter(), Context.RECEIVER_NOT_EXPORTED)
        // The boot test broadcasts this action, and BootReceiver gets it only through this
        // registration.
        context.registerReceiver(BootReceiver(), IntentFilter(Intent.ACTION_BOOT_COMPLETED), Context.RECEIVER_EXPORTED)
    }

    /** A second connection to the app's database file, to seed and read rows. */
    private fun <T> db(block: suspend (NocturnDatabase) -> T): T = runBlocking {
        // Opens the same database file the app uses, so seeded rows are the ones the activity and
        // receivers read; closing after each block leaves no connection open between checks.
        val db = DatabaseModule.provideDatabase(context)
        try { block(db) } finally { db.close() }
    }
    /**
     * first() takes one snapshot of the observing flow.
     */
    private fun alarms() = db { it.alarmDao().observeAll().first() }
    /**
     * Turns local wall time into the epoch millis the AlarmManager stores, in the default zone.
     */
    private fun millis(t: LocalDateTime) = t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
    /**
     * Keeps only alarms whose PendingIntent targets AlarmReceiver, which leaves out appointment
     * reminders; sorting makes list comparisons independent of scheduling order.
     */
    private fun alarmTriggers() = alarmManager.scheduledAlarms
        .filter { shadowOf(it.operation).savedIntent.component?.className == AlarmReceiver::class.java.name }
        .map { it.triggerAtTime }.sorted()
    /**
     * Scrolls the screen's one scrollable container until the text is composed, then returns that
     * text's node.
     */
    private fun scrollTo(text: String) = compose.onNode(hasScrollAction()).performScrollToNode(hasText(text)).let { compose.onNodeWithText(text) }

    /** Idles the main looper between checks, so coroutines resumed from Room's threads go on. */
    private fun waitFor(condition: () -> Boolean) {
        // Ten seconds in nanoseconds.
        val end = System.nanoTime() + 10_000_000_000
        while (true) {
            compose.waitForIdle()
            if (condition()) return
            // Fails the test with this message once the deadline passes.
            check(System.nanoTime() < end) { "condition not met within 10 s" }
            // Sleeping gives Room's background threads time to finish before the next check.
            Thread.sleep(50)
        }
    }

    /** Job "Klinik" with rotation "Früh" and a 06:00 shift (wake window from 04:30) the day after tomorrow. */
    private fun seedRotation(): Long = db {
        val jobId = it.jobDao().insert(JobEntity(name = "Klinik"))
        val rotationId = it.rotationDao().insert(RotationEntity(jobId = jobId, name = "Früh"))
        // The window opens 90 minutes before the 06:00 start, at 04:30, and its deadline is 30
        // minutes before, at 05:30.
        val shiftId = it.shiftDao().insert(ShiftEntity(jobId = jobId, name = "F", colorArgb = 0, startHour = 6, startMinute = 0,
            durationMinutes = 480, earliestWakeOffsetMinutes = 90, latestWakeupOffsetMinutes = 30))
        it.calendarEntryDao().insertAll(listOf(CalendarEntryEntity(jobId = jobId, rotationId = rotationId,
            dateEpochDay = LocalDate.now().plusDays(2).toEpochDay(), shiftId = shiftId)))
        // Returned so the test can check that the saved alarm got linked to this rotation.
        rotationId
    }

    @Test
    fun listCreatesAnAlarmAndSwitchesItOffAndOn() {
        ActivityScenario.launch(MainActivity::class.java).use {
            // The database starts empty, so the list shows its empty text.
            compose.onNodeWithText("Noch keine Alarme").assertExists()
            compose.onNodeWithContentDescription("Neuen Wecker anlegen").performClick()
            compose.onNodeWithText("OK").performClick()
            compose.onNodeWithText("Mo").performClick()
            compose.onNodeWithText("OK").performClick()
            waitFor { alarms().isNotEmpty() }
            val alarm = alarms().single()
            // repeatDays is a bit mask with Monday as bit 1; the mask values asserted in the tests
            // follow from this: 31 is Monday to Friday, and adding Saturday (32) gives 63.
            assertEquals(1, alarm.repeatDays)
            // Exactly one trigger, at AlarmRepeat's next Monday occurrence of the saved time.
            waitFor { alarmTriggers() == listOf(millis(AlarmRepeat.nextTrigger(alarm.hour, alarm.minute, 1))) }

            // The alarm's switch is the only toggleable node; switching it off must cancel the
            // trigger and clear enabled, and switching it on must arm exactly one trigger again.
            compose.onNode(isToggleable()).performClick()
            waitFor { alarmTriggers().isEmpty() && !alarms().single().enabled }
            compose.onNode(isToggleable()).performClick()
            waitFor { alarmTriggers().size == 1 && alarms().single().enabled }

            compose.onNodeWithContentDescription("Mehr").performClick()
            compose.onNodeWithText("Einstellungen").assertExists()
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun editChangesLabelDaysSoundAndRotationThenDeletes() {
        val rotationId = seedRotation()
        // Mask 31 covers Monday to Friday.
        db { it.alarmDao().insert(AlarmEntity(hour = 7, minute = 0, repeatDays = 31)) }
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("07:00").performClick()
            compose.onNodeWithText("Bezeichnung").performTextInput("Dienst")
            // Ticking Saturday adds bit 32, so the saved mask is 63.
            compose.onNodeWithText("Sa").performClick()
            scrollTo("Standard-Weckton").performClick()
            compose.onNodeWithText("Wecker-Ton 2").performClick()
            compose.onNodeWithContentDescription("Zurück").performClick()
            compose.onNodeWithText("Wecker-Ton 2").assertExists()
            scrollTo("Nicht mit Schicht/Stundenplan verknüpft").performClick()
            compose.onNodeWithText("Früh · Klinik").performClick()
            compose.onNodeWithText("Speichern").performClick()

            // Waiting on the rotation link means the edited row has been saved before its fields
            // are read.
            waitFor { alarms().single().rotationId == rotationId }
            val saved = alarms().single()
            // The chosen tone is stored as an android.resource URI, hence the prefix check.
            assertEquals(listOf("Dienst", 63, true), listOf(saved.label, saved.repeatDays, saved.soundUri!!.startsWith("android.resource://")))
            // J14: the linked alarm rings when the shift's wake window opens, 90 minutes before 06:00
            waitFor { alarmTriggers() == listOf(millis(LocalDate.now().plusDays(2).atTime(4, 30))) }

            compose.onNodeWithText("07:00").performClick()
            scrollTo("Alarm löschen").performClick()
            // Deleting must remove the row and cancel its armed trigger.
            waitFor { alarms().isEmpty() && alarmTriggers().isEmpty() }
        }
    }

    @Test
    fun firedAlarmStartsRingingAndRearmsItsNextOccurrence() {
        // 127 sets all seven day bits, so the alarm repeats daily.
        val id = db { it.alarmDao().insert(AlarmEntity(hour = 6, minute = 15, repeatDays = 127)) }
        // An explicit broadcast carrying the alarm id, like the one the armed PendingIntent
        // delivers.
        context.sendBroadcast(Intent(context, AlarmReceiver::class.java).putExtra(EXTRA_ALARM_ID, id))
        waitFor { alarmTriggers().isNotEmpty() }
        // A repeating alarm is armed again for its next occurrence once it has fired.
        assertEquals(listOf(millis(AlarmRepeat.nextTrigger(6, 15, 127))), alarmTriggers())
        // nextStartedService removes the oldest recorded startService call, so the one-time
        // alarm's check below reads the next call.
        val ring = shadowOf(context as android.app.Application).nextStartedService
        assertEquals(listOf(AlarmRingingService::class.java.name, "de.bellevan.nocturn.action.RING", id),
            listOf(ring.component?.className, ring.action, ring.getLongExtra(EXTRA_ALARM_ID, -1)))

        // a plain one-time alarm rings and is switched off, so that nothing arms it again
        val once = db { it.alarmDao().insert(AlarmEntity(hour = 6, minute = 20)) }
        context.sendBroadcast(Intent(context, AlarmReceiver::class.java).putExtra(EXTRA_ALARM_ID, once))
        // The one-time alarm fires once and is then disabled rather than rearmed.
        waitFor { db { it.alarmDao().getById(once) }?.enabled == false }
        assertEquals(once, shadowOf(context as android.app.Application).nextStartedService.getLongExtra(EXTRA_ALARM_ID, -1))
        // Still only the daily alarm's trigger, so nothing armed the one-time alarm again.
        assertEquals(1, alarmTriggers().size)
    }

    @Test
    fun bootRearmsEnabledAlarmsRemindersAndTheShiftWakeup() {
        val tomorrow = LocalDate.now().plusDays(1)
        val reminderStart = millis(tomorrow.atTime(10, 0))
        db {
            it.alarmDao().insert(AlarmEntity(hour = 8, minute = 0, repeatDays = 127))
            // Disabled, so it must stay unarmed after boot.
            it.alarmDao().insert(AlarmEntity(hour = 9, minute = 0, repeatDays = 127, enabled = false))
            // A 10:00 appointment with a 15-minute reminder, so its trigger is 09:45 tomorrow.
            it.appointmentDao().insert(AppointmentEntity(title = "Arzt", location = "", description = "", startEpochMillis = reminderStart,
                endEpochMillis = reminderStart + 3_600_000, startEpochDay = tomorrow.toEpochDay(), endEpochDay = tomorrow.toEpochDay(),
                allDay = false, reminderMinutesBefore = 15, colorArgb = 0))
            val jobId = it.jobDao().insert(JobEntity(name = "Klinik"))
            val shiftId = it.shiftDao().insert(ShiftEntity(jobId = jobId, name = "F", colorArgb = 0, startHour = 6, startMinute = 0,
                durationMinutes = 480, latestWakeupHour = 5, latestWakeupMinute = 10))
            val rotationId = it.rotationDao().insert(RotationEntity(jobId = jobId, name = "Früh"))
            it.calendarEntryDao().insertAll(listOf(CalendarEntryEntity(jobId = jobId, rotationId = rotationId, dateEpochDay = tomorrow.toEpochDay(), shiftId = shiftId)))
        }
        // An implicit broadcast, which only the BootReceiver registered in @Before picks up.
        context.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        // Three alarms are expected: the 08:00 daily alarm, the 05:10 shift wakeup and the
        // reminder; the disabled 09:00 alarm adds none.
        waitFor { alarmManager.scheduledAlarms.size == 3 }
        assertEquals(listOf(millis(tomorrow.atTime(5, 10)), millis(AlarmRepeat.nextTrigger(8, 0, 127))).sorted(), alarmTriggers())
        // The one trigger not aimed at AlarmReceiver is the reminder, 15 × 60 000 ms before the
        // start; single() fails if more than one is left.
        assertEquals(reminderStart - 15 * 60_000, alarmManager.scheduledAlarms.map { it.triggerAtTime }.single { it !in alarmTriggers() })
    }
}
