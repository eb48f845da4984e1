/*
 * Drives the alarm flow through the intents the app's parts send each other. It covers a broadcast
 * to AlarmReceiver, the ringing service that starts, the activity behind the full-screen
 * notification, snooze rescheduling, and stop followed by a movement check. It then follows the
 * emergency service with its lamp and puzzle, and the monitoring service. Robolectric shadows
 * record started services, activities, alarms and notifications, and the helpers poll them. Every
 * MediaPlayer is collected when created so playback can be checked, and a ShadowSensor
 * accelerometer receives jolts. Time only advances when the main looper is idled, so every wait
 * drives the looper itself.
 */
package de.bellevan.nocturn.ringing

import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.Sensor
import android.hardware.SensorManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import de.bellevan.nocturn.R
import de.bellevan.nocturn.alarm.AlarmReceiver
import de.bellevan.nocturn.alarm.EXTRA_ALARM_ID
import de.bellevan.nocturn.data.db.AlarmEntity
import de.bellevan.nocturn.data.db.NocturnDatabase
import de.bellevan.nocturn.di.DatabaseModule
import de.bellevan.nocturn.emergency.ACTION_EMERGENCY_SOLVED
import de.bellevan.nocturn.emergency.EmergencyAlarmActivity
import de.bellevan.nocturn.emergency.EmergencyAlarmService
import de.bellevan.nocturn.iobroker.IoBrokerClient
import de.bellevan.nocturn.iobroker.IoBrokerCredentialsStore
import de.bellevan.nocturn.iobroker.IoBrokerRepository
import de.bellevan.nocturn.monitoring.PostAlarmMonitoringService
import iobroker.IoBrokerServer
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.util.DataSource
import stubs.keystore.AndroidKeyStoreStandIn

/** J8-J11 through the intents Android sends: AlarmReceiver firing, the ringing, emergency and monitoring services. */
@RunWith(RobolectricTestRunner::class)
class RingingJobsTest {
    @get:Rule val compose = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Its queues of started and stopped services and activities are how the tests see the intents
     * the app sends.
     */
    private val app = shadowOf(context as Application)
    /**
     * A copy-on-write list, so the create listener can add players while the test reads the latest
     * one.
     */
    private val players = CopyOnWriteArrayList<MediaPlayer>()
    private val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
    private val tone2 get() = Uri.parse("android.resource://${context.packageName}/${R.raw.alarm_ton_2}")

    @Before fun setUp() {
        // Gives every data source 60 s of media, so a tone keeps playing through the tests' waits.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
        shadowOf(context.getSystemService(SensorManager::class.java)).addSensor(accelerometer)
        // With the binary resources apk Robolectric registers none of the manifest's receivers; this one is declared there.
        context.registerReceiver(AlarmReceiver(), IntentFilter(), Context.RECEIVER_NOT_EXPORTED)
    }

    /**
     * Opens a new database handle for each block and closes it even if the block throws.
     */
    private fun <T> db(block: suspend (NocturnDatabase) -> T): T = runBlocking {
        val db = DatabaseModule.provideDatabase(context)
        try { block(db) } finally { db.close() }
    }
    /**
     * Polls up to 500 times, idling the main looper and sleeping 20 ms between tries: 500 × 20 ms
     * = 10 s, as the failure message says.
     */
    private fun waitFor(condition: () -> Boolean) {
        var tries = 0
        while (!condition()) {
            check(++tries < 500) { "condition not met in 10 s" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
    /**
     * Moves the main looper's clock forward, running delayed work that falls due in that time.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    /**
     * True only if the newest player is playing from exactly this uri; the == true turns null (no
     * player yet) into false.
     */
    private fun playing(uri: Uri) = players.lastOrNull()?.let { it.isPlaying && shadowOf(it).dataSource == DataSource.toDataSource(context, uri) } == true
    private fun nextService(cls: Class<*>): Intent {
        var intent: Intent? = null
        // Takes started-service intents until one is for cls; other intents taken on the way are
        // dropped, and generateSequence ends at the first null.
        waitFor { intent = generateSequence { app.nextStartedService }.firstOrNull { it.component?.className == cls.name }; intent != null }
        return intent!!
    }

    /** The alarm fires through AlarmReceiver; the ringing service gets the intent the receiver sent. */
    private fun ring(lamp: String? = null): Pair<Long, AlarmRingingService> {
        // An alarm at 07:05 with tone2 and an optional lamp data point; insert returns its id.
        val id = db { it.alarmDao().insert(AlarmEntity(hour = 7, minute = 5, label = "Frühdienst", soundUri = tone2.toString(), lampDataPointId = lamp)) }
        context.sendBroadcast(Intent(context, AlarmReceiver::class.java).putExtra(EXTRA_ALARM_ID, id))
        // Builds the service from the intent the receiver actually started, so the extras are the
        // ones the receiver set.
        val service = Robolectric.buildService(AlarmRingingService::class.java, nextService(AlarmRingingService::class.java))
            .create().startCommand(0, 1).get()
        waitFor { playing(tone2) }
        return id to service
    }

    /** Stop, then the dip and the 5 s movement check on the main looper, with accelerometer jolts if [moving]. */
    private fun stop(service: AlarmRingingService, moving: Boolean) {
        // Sends the STOP action with startId 2, after the first start used startId 1.
        service.onStartCommand(Intent(context, AlarmRingingService::class.java).setAction("de.bellevan.nocturn.action.STOP"), 0, 2)
        // Moving sends 30 jolts 300 ms apart (9 s) first; then both cases idle 7 s more.
        shake(if (moving) 30 else 0, idleMillis = 7_000)
    }

    private fun shake(jolts: Int, idleMillis: Long = 0) {
        val sensors = shadowOf(context.getSystemService(SensorManager::class.java))
        repeat(jolts) { i ->
            idle(300)
            // Alternates the z value between 15 and 9.8, so consecutive readings differ by 5.2.
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(0f, 0f, if (i % 2 == 0) 15f else 9.8f)).build())
        }
        // 7000 / 100 = 70 steps of 100 ms each.
        repeat((idleMillis / 100).toInt()) { idle(100) }
    }

    @Test
    fun firedAlarmRingsShowsTimeAndLabelAndSnoozeRearmsIt() {
        val (id, service) = ring()
        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
        // The intent behind the full-screen intent of notification 1001, or null while that
        // notification is not posted.
        val screen = { notifications.getNotification(1001)?.fullScreenIntent?.let { shadowOf(it).savedIntent } }
        waitFor { screen()?.getIntExtra("extra_hour", 0) == 7 }
        assertEquals(AlarmRingingActivity::class.java.name, screen()!!.component?.className)

        ActivityScenario.launch<AlarmRingingActivity>(screen()).use {
            compose.onNodeWithText("07:05").assertExists()
            compose.onNodeWithText("Frühdienst").assertExists()
            compose.onNodeWithText("Snooze").performClick()
        }
        val before = System.currentTimeMillis()
        // Snooze in the activity starts the ringing service again; that intent is delivered to the
        // running service by hand.
        service.onStartCommand(nextService(AlarmRingingService::class.java), 0, 2)
        val snooze = shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms.single()
        assertEquals(id, shadowOf(snooze.operation).savedIntent.getLongExtra(EXTRA_ALARM_ID, -1))
        // The trigger time must lie 3 to 5 min after the time read just before the snooze was
        // handled, with 1 s of slack.
        assertTrue(snooze.triggerAtTime - before in 3 * 60_000L..5 * 60_000L + 1_000)
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertFalse(players.last().isPlaying)
    }

    @Test
    fun stopWithMovementEndsQuietly() {
        val (_, service) = ring()
        stop(service, moving = true)
        assertTrue(shadowOf(service).isStoppedBySelf)
        // Drains the started services; none of them may be the emergency service.
        assertFalse(generateSequence { app.nextStartedService }.any { it.component?.className == EmergencyAlarmService::class.java.name })
    }

    @Test
    fun stopWithoutMovementRingsTheEmergencyAndItsLampUntilThePuzzleIsSolved() = IoBrokerServer().use { server ->
        AndroidKeyStoreStandIn.install()
        db { IoBrokerRepository(IoBrokerClient(), IoBrokerCredentialsStore(context), DatabaseModule.provideIoBrokerAccountDao(it))
            .connect("127.0.0.1", server.port, false, "admin", "geheim") }
        val (id, service) = ring(lamp = "hue.0.schlafzimmer.on")
        stop(service, moving = false)
        assertTrue(shadowOf(service).isStoppedBySelf)
        val emergencyStart = nextService(EmergencyAlarmService::class.java)
        val monitorStart = nextService(PostAlarmMonitoringService::class.java)
        // Both services must be started with the same alarm id.
        assertEquals(listOf(id, id), listOf(emergencyStart, monitorStart).map { it.getLongExtra(EXTRA_ALARM_ID, -1) })

        val emergency = Robolectric.buildService(EmergencyAlarmService::class.java, emergencyStart).create().startCommand(0, 1)
        Robolectric.buildService(PostAlarmMonitoringService::class.java, monitorStart).create().startCommand(0, 1)
        // The emergency service must play tone2 again and switch the lamp to true on the server.
        waitFor { playing(tone2) && server.value("hue.0.schlafzimmer.on") == true }
        var puzzle: Intent? = null
        // Polls the started activities until the puzzle activity appears.
        waitFor { puzzle = app.nextStartedActivity?.takeIf { it.component?.className == EmergencyAlarmActivity::class.java.name }; puzzle != null }

        ActivityScenario.launch<EmergencyAlarmActivity>(puzzle).use { scenario ->
            solvePuzzle { scenario.recreate() }
        }
        // Solving the puzzle sends ACTION_EMERGENCY_SOLVED to the emergency service and stops the
        // monitoring service.
        val solved = nextService(EmergencyAlarmService::class.java)
        assertEquals(ACTION_EMERGENCY_SOLVED, solved.action)
        assertEquals(PostAlarmMonitoringService::class.java.name, app.nextStoppedService.component?.className)
        // Delivers the solved intent to the running emergency service, which must stop itself and
        // its player.
        emergency.withIntent(solved).startCommand(0, 2)
        assertTrue(shadowOf(emergency.get()).isStoppedBySelf)
        emergency.destroy()
        assertFalse(players.last().isPlaying)
    }

    @Test
    fun movementDuringMonitoringResolvesTheEmergencyAndClosesThePuzzle() {
        // Started with alarm id 1, which no row in the database has.
        val monitor = Robolectric.buildService(PostAlarmMonitoringService::class.java,
            Intent(context, PostAlarmMonitoringService::class.java).putExtra(EXTRA_ALARM_ID, 1L)).create().startCommand(0, 1)
        ActivityScenario.launch<EmergencyAlarmActivity>(Intent(context, EmergencyAlarmActivity::class.java)).use { scenario ->
            shake(16)
            idle(100)
            assertEquals(ACTION_EMERGENCY_SOLVED, nextService(EmergencyAlarmService::class.java).action)
            assertTrue(shadowOf(monitor.get()).isStoppedBySelf)
            scenario.onActivity { assertTrue(it.isFinishing) }
        }
    }

    /** Drags each required element from the pool onto its slot; a shape puzzle has no texts to go by, so it is redrawn. */
    private fun solvePuzzle(redraw: () -> Unit) {
        val labels = setOf("Vorgabe", "Ziel", "Auswahl")
        // Every text node in the unmerged tree, as its joined text with its bounds in the root.
        fun texts(): List<Pair<String, Rect>> = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().map { it.config[SemanticsProperties.Text].joinToString() to it.boundsInRoot }
        fun label(name: String) = texts().single { it.first == name }.second
        // Recreates the activity until some text other than the three labels and the Notfall
        // heading shows up.
        while (texts().none { it.first !in labels && !it.first.startsWith("Notfall") }) redraw()

        val given = label("Vorgabe"); val target = label("Ziel")
        // The required elements are the texts whose centres lie between the bottom of Vorgabe and
        // the top of Ziel, ordered from left to right.
        val sequence = texts().filter { it.second.center.y in given.bottom..target.top }.sortedBy { it.second.left }
        // A lambda, so the pool is read again after each drag changes it.
        val pool = { texts().filter { it.second.top > label("Auswahl").bottom } }
        // A distractor dropped on the first slot stays in the pool.
        pool().firstOrNull { p -> sequence.none { it.first == p.first } }?.let { distractor ->
            drag(distractor.second.center, sequence[0].second.center + Offset(0f, target.top - given.top))
            // After the drop, the pool must hold sequence.size + 4 texts.
            assertEquals(sequence.size + 4, pool().size)
        }
        sequence.forEach { (text, rect) ->
            drag(pool().first { it.first == text }.second.center, rect.center + Offset(0f, target.top - given.top))
        }
    }

    private fun drag(from: Offset, to: Offset) {
        // A unit vector from the start point to the end point.
        val direction = (to - from) / (to - from).getDistance()
        compose.onRoot().performTouchInput {
            down(from)
            // Moving first by touchSlop + 2 px along the direction starts the drag; the end point
            // then overshoots the target by touchSlop.
            moveTo(from + direction * (viewConfiguration.touchSlop + 2f))
            moveTo(to + direction * viewConfiguration.touchSlop)
        }
        compose.waitForIdle()
        // The release is a separate input call made after the UI settles, so the drop is handled
        // with the final layout.
        compose.onRoot().performTouchInput { up() }
        compose.waitForIdle()
    }
}
