package de.bellevan.nocturn.sync

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import de.bellevan.nocturn.MainActivity
import de.bellevan.nocturn.NocturnApplication
import de.bellevan.nocturn.data.db.AppointmentEntity
import de.bellevan.nocturn.data.db.CalendarEntryEntity
import de.bellevan.nocturn.data.db.JobEntity
import de.bellevan.nocturn.data.db.NocturnDatabase
import de.bellevan.nocturn.data.db.ShiftEntity
import de.bellevan.nocturn.di.DatabaseModule
import java.io.Closeable
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Files
import java.time.LocalDate
import java.time.ZoneId
import kotlin.concurrent.thread
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.Credentials
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import stubs.keystore.AndroidKeyStoreStandIn

/** The sync jobs from the start against Debian's radicale, a real CalDAV server, on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class NextcloudSyncTest {
    @get:Rule val compose = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * JUnit builds a new instance for each test, so every test gets its own server, port and temp
     * folder.
     */
    private val server = Radicale()
    private lateinit var db: NocturnDatabase
    /**
     * All dates are relative to the day the test runs, so the checks on the shift window hold on
     * any date.
     */
    private val today = LocalDate.now()
    private val zone = ZoneId.systemDefault()

    @Before
    fun setUp() {
        AndroidKeyStoreStandIn.install()
        db = DatabaseModule.provideDatabase(context)
        context.getSharedPreferences("nocturn_prefs", Context.MODE_PRIVATE).edit().putBoolean("onboarding_done", true).commit()
    }

    @After
    fun tearDown() {
        db.close()
        server.close()
    }

    /**
     * Epoch millis of the full hour on that day, in the system zone.
     */
    private fun millis(day: LocalDate, hour: Int) = day.atTime(hour, 0).atZone(zone).toInstant().toEpochMilli()

    /**
     * The appointment runs from 10 to 11 o'clock; the returned row id is the one the expected
     * server file name contains.
     */
    private fun addAppointment(title: String, day: LocalDate) = runBlocking {
        db.appointmentDao().insert(
            AppointmentEntity(title = title, location = "Praxis", description = "", startEpochMillis = millis(day, 10),
                endEpochMillis = millis(day, 11), startEpochDay = day.toEpochDay(), endEpochDay = day.toEpochDay(),
                allDay = false, colorArgb = 0),
        )
    }

    /** An event as another client puts it on the server: 19-21 h Berlin time. */
    private fun serverEvent(name: String, uid: String, summary: String, day: LocalDate) = server.put(
        name,
        "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//Test//DE\r\nBEGIN:VEVENT\r\nUID:$uid\r\nDTSTAMP:20250101T000000Z\r\n" +
            "DTSTART;TZID=Europe/Berlin:${day.toString().replace("-", "")}T190000\r\n" +
            "DTEND;TZID=Europe/Berlin:${day.toString().replace("-", "")}T210000\r\nSUMMARY:$summary\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n",
    )

    /**
     * Creates one job with one shift of 480 minutes starting at 06:00, plus one calendar entry
     * with rotation 7 for each day offset, and returns the shift id.
     */
    private fun addShifts(vararg daysAhead: Long): Long = runBlocking {
        val jobId = db.jobDao().insert(JobEntity(name = "Klinik"))
        val shiftId = db.shiftDao().insert(ShiftEntity(jobId = jobId, name = "Früh", colorArgb = 0, startHour = 6, startMinute = 0, durationMinutes = 480))
        db.calendarEntryDao().insertAll(daysAhead.map { CalendarEntryEntity(jobId = jobId, rotationId = 7, dateEpochDay = today.plusDays(it).toEpochDay(), shiftId = shiftId) })
        shiftId
    }

    /**
     * The file name the sync is expected to give a pushed shift, built from rotation 7, the
     * entry's epoch day and the shift id.
     */
    private fun shiftFile(daysAhead: Long, shiftId: Long) = "nocturn-shift-7-${today.plusDays(daysAhead).toEpochDay()}-$shiftId@calendar.example.ics"

    /**
     * The range from 0 to Long.MAX_VALUE / 2 takes in every stored appointment.
     */
    private fun localTitles() = runBlocking { db.appointmentDao().observeRange(0, Long.MAX_VALUE / 2).first() }.map { it.title }.toSet()

    /** Waits for the sync's threads; the main looper runs meanwhile, as the coroutines resume there. */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(30_000) { ShadowLooper.idleMainLooper(); condition() }

    /**
     * With substring = true, part of a longer label also matches, as with "Zuletzt synchronisiert"
     * or "nicht erreichbar".
     */
    private fun waitForText(text: String) = waitFor { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /** Alarm list → Mehr → Einstellungen → Nextcloud-Synchronisation, then the form as a user fills it. */
    private fun openAndDiscover(password: String): ActivityScenario<MainActivity> {
        val scenario = ActivityScenario.launch<MainActivity>(Intent(context, MainActivity::class.java))
        compose.onNodeWithContentDescription("Mehr").performClick()
        compose.onNodeWithText("Einstellungen").performClick()
        compose.onNodeWithText("Nextcloud-Synchronisation").performClick()
        compose.onNodeWithText("Server-Adresse (CalDAV)").performTextInput(server.url)
        compose.onNodeWithText("Benutzername").performTextInput(server.user)
        compose.onNodeWithText("Passwort").performTextInput(password)
        // This only starts the discovery; callers wait for its result themselves.
        compose.onNodeWithText("Kalender suchen").performClick()
        return scenario
    }

    private fun connect(): ActivityScenario<MainActivity> = openAndDiscover(server.password).also {
        // "Dienstplan" is the display name that Radicale's MKCALENDAR gave the calendar; "Zuletzt
        // synchronisiert" shows once the first sync has finished.
        waitForText("Dienstplan")
        compose.onNodeWithText("Dienstplan").performClick()
        compose.onNodeWithText("Verbinden").performClick()
        waitForText("Zuletzt synchronisiert")
    }

    @Test
    fun screenConnectsACalendarSyncsBothWaysAndDisconnectClearsEverything() {
        val appointmentId = addAppointment("Zahnarzt", today.plusDays(2))
        // Entries 1, 180 and 181 days ahead: only the first two reach the server, so the pushed
        // shift window ends between 180 and 181 days.
        val shiftId = addShifts(1, 180, 181)
        serverEvent("team.ics", "team-1", "Teamabend", today.plusDays(5))

        connect().use {
            val onServer = server.events()
            assertTrue("SUMMARY:Zahnarzt" in onServer.getValue("nocturn-appointment-$appointmentId@calendar.example.ics"))
            assertTrue("SUMMARY:Früh (Klinik)" in onServer.getValue(shiftFile(1, shiftId)))
            assertEquals(setOf(shiftFile(1, shiftId), shiftFile(180, shiftId)), onServer.keys.filter { "shift" in it }.toSet())
            // After the push, no appointment is left marked dirty.
            assertEquals(emptyList<AppointmentEntity>(), runBlocking { db.appointmentDao().getDirty() })
            assertEquals(setOf("Zahnarzt", "Teamabend"), localTitles())
            // The server's 19–21 h Berlin event keeps that span as epoch millis, whatever the
            // system zone is.
            val team = runBlocking { db.appointmentDao().observeRange(0, Long.MAX_VALUE / 2).first() }.single { it.title == "Teamabend" }
            val berlin = today.plusDays(5).atTime(19, 0).atZone(ZoneId.of("Europe/Berlin"))
            assertEquals(listOf(berlin.toInstant().toEpochMilli(), berlin.plusHours(2).toInstant().toEpochMilli()), listOf(team.startEpochMillis, team.endEpochMillis))

            // Disconnecting removes the account, its synced-event rows for account 1 and all
            // stored CalDAV secrets, as the asserts check after the scenario closes.
            compose.onNodeWithText("Verbindung trennen").performClick()
            waitForText("Kalender suchen")
        }
        assertEquals(null, runBlocking { db.calDavAccountDao().getAccountOnce() })
        assertEquals(emptyList<Any>(), runBlocking { db.syncedEventDao().getForAccountAndType(1, "APPOINTMENT") + db.syncedEventDao().getForAccountAndType(1, "SHIFT") })
        assertEquals(emptyMap<String, Any>(), context.getSharedPreferences("nocturn_caldav_secrets", Context.MODE_PRIVATE).all)
    }

    @Test
    fun changesAndDeletionsOnEitherSideFollowOnTheNextSync() {
        val appointmentId = addAppointment("Zahnarzt", today.plusDays(2))
        val shiftId = addShifts(1, 2)
        serverEvent("team.ics", "team-1", "Teamabend", today.plusDays(5))
        serverEvent("kino.ics", "kino-1", "Kino", today.plusDays(6))
        connect().use {
            assertEquals(setOf("Zahnarzt", "Teamabend", "Kino"), localTitles())
            // Between syncs, the team event is rewritten on another day under the same name and
            // UID and the cinema event is deleted on the server; locally, the appointment and the
            // day-2 shift entry are removed.
            serverEvent("team.ics", "team-1", "Teamabend verschoben", today.plusDays(8))
            server.delete("kino.ics")
            runBlocking {
                db.appointmentDao().delete(db.appointmentDao().getById(appointmentId)!!)
                db.calendarEntryDao().deleteForRotationInRange(7, today.plusDays(2).toEpochDay(), today.plusDays(2).toEpochDay())
            }

            compose.onNodeWithText("Jetzt synchronisieren").performClick()
            // After the manual sync, the server holds only the changed team event and the day-1
            // shift.
            waitFor { server.events().keys == setOf("team.ics", shiftFile(1, shiftId)) }
            // The pushed shifts stay shifts: they are not read back as appointments.
            waitFor { localTitles() == setOf("Teamabend verschoben") }
        }
    }

    @Test
    fun wrongPasswordShowsTheError() {
        openAndDiscover("falsch").use {
            // A rejected login shows an error, lists no calendar and saves no account.
            waitForText("nicht erreichbar")
            compose.onNodeWithText("Dienstplan").assertDoesNotExist()
        }
        assertEquals(null, runBlocking { db.calDavAccountDao().getAccountOnce() })
    }

    @Test
    fun periodicWorkEnqueuedAtStartRunsTheSameSync() {
        // Robolectric keeps WorkManager's static instance (and the application it was built for) from an
        // earlier test; a new process has none, and the application's start enqueues the work anew.
        val app = context as NocturnApplication
        // The instance counts as stale when its application context is a different object from
        // this test's application.
        if (WorkManagerImpl.getInstance(app).applicationContext !== app) {
            val configuration = app.workManagerConfiguration
            WorkManagerImpl.setDelegate(WorkManagerImpl(app, configuration, WorkManagerTaskExecutor(configuration.taskExecutor)))
            app.onCreate()
        }
        connect().use {
            val appointmentId = addAppointment("Elternabend", today.plusDays(3))
            serverEvent("tausch.ics", "tausch-1", "Diensttausch", today.plusDays(4))
            val before = runBlocking { db.calDavAccountDao().getAccountOnce()!!.lastSyncEpochMillis }

            // The run at start found no account and asked for a retry; once it is over, do what WorkManager's
            // test driver does when the period has passed: the work is due now, and the schedulers of the
            // app's WorkManager (NocturnApplication's configuration, HiltWorkerFactory) start it.
            val workManager = WorkManagerImpl.getInstance(context)
            // single() fails if the unique work "nextcloud_sync" is missing or present twice.
            fun work() = workManager.getWorkInfosForUniqueWork("nextcloud_sync").get().single()
            val id = work().id.toString()
            // Waits until the run at start has been tried at least once, is ENQUEUED again and is
            // no longer held by the processor.
            waitFor { work().state == WorkInfo.State.ENQUEUED && work().runAttemptCount > 0 && !workManager.processor.isEnqueued(id) }
            // The WorkManager database is used on a separate thread that is joined at once;
            // setting the last enqueue time to 0 makes the periodic work due before the schedulers
            // get its spec.
            thread {
                val specs = workManager.workDatabase.workSpecDao()
                specs.setLastEnqueuedTime(id, 0)
                workManager.schedulers.forEach { it.schedule(specs.getWorkSpec(id)!!) }
            }.join()

            // A successful periodic run sets runAttemptCount back to 0, so this marks the end of
            // the sync.
            waitFor { work().runAttemptCount == 0 }
            // The scheduled sync moved the last-sync time forward, pulled the server event and
            // pushed the new appointment.
            assertTrue(runBlocking { db.calDavAccountDao().getAccountOnce()!!.lastSyncEpochMillis } > before)
            assertTrue("Diensttausch" in localTitles())
            assertTrue("nocturn-appointment-$appointmentId@calendar.example.ics" in server.events())
        }
    }
}

/** Debian's radicale on 127.0.0.1 (free port), storage in a temp folder, one user with a plain htpasswd entry. */
private class Radicale : Closeable {
    /**
     * The single htpasswd user, stored in plain text and sent as HTTP basic auth with every
     * request.
     */
    val user = "anna"
    val password = "geheim"
    private val dir: File = Files.createTempDirectory("radicale").toFile()
    /**
     * Binding port 0 makes the OS pick a free port; the socket is closed and the number handed to
     * radicale.
     */
    private val port = ServerSocket(0).use { it.localPort }
    val url = "http://127.0.0.1:$port/"
    /**
     * The collection all tests use; its path segments match the store folder that events() reads.
     */
    private val calendar = "${url}anna/dienst/"
    private val http = OkHttpClient()
    private val process: Process

    init {
        File(dir, "users").writeText("$user:$password\n")
        // Output and errors go to one log file, whose text becomes the failure message if startup
        // fails.
        process = ProcessBuilder(
            "radicale", "--config", "", "--server-hosts", "127.0.0.1:$port", "--auth-type", "htpasswd",
            "--auth-htpasswd-filename", "$dir/users", "--auth-htpasswd-encryption", "plain",
            "--storage-filesystem-folder", "$dir/store", "--rights-type", "owner_only",
        ).redirectErrorStream(true).redirectOutput(File(dir, "log")).start()
        val deadline = System.currentTimeMillis() + 15_000
        // Polls every 100 ms until a TCP connect succeeds; check throws once the process has died
        // or 15 s have passed.
        while (runCatching { Socket("127.0.0.1", port).close() }.isFailure) {
            check(process.isAlive && System.currentTimeMillis() < deadline) { File(dir, "log").readText() }
            Thread.sleep(100)
        }
        // Creates the calendar with the display name "Dienstplan" before any test talks to the
        // server.
        send("MKCALENDAR", calendar, "<?xml version=\"1.0\"?><C:mkcalendar xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\">" +
            "<D:set><D:prop><D:displayname>Dienstplan</D:displayname></D:prop></D:set></C:mkcalendar>", "application/xml")
    }

    fun put(name: String, ics: String) = send("PUT", calendar + name, ics, "text/calendar")

    /**
     * With a null body and type, DELETE is sent without a body.
     */
    fun delete(name: String) = send("DELETE", calendar + name, null, null)

    /** The calendar's items as radicale stores them: file name (the href's last segment) → ICS text. */
    fun events(): Map<String, String> =
        File(dir, "store/collection-root/anna/dienst").listFiles { f -> f.isFile && !f.name.startsWith(".") }!!
            .associate { it.name to it.readText() }

    /**
     * Any non-2xx status throws with the method, target and status code.
     */
    private fun send(method: String, target: String, body: String?, type: String?) {
        val request = Request.Builder().url(target).header("Authorization", Credentials.basic(user, password))
            .method(method, body?.toRequestBody(type?.toMediaType()))
            .build()
        http.newCall(request).execute().use { check(it.isSuccessful) { "$method $target: ${it.code}" } }
    }

    override fun close() {
        // Waits for the process to end before deleting its temp folder, store and log included.
        process.destroy()
        process.waitFor()
        dir.deleteRecursively()
    }
}
