/*
 * Tests the ioBroker link against a local IoBrokerServer that accepts only admin with geheim. It
 * covers three paths: connect, failure and disconnect on the settings screen; a lamp chosen in the
 * alarm editor that the emergency service then switches on; and IoBrokerClient calls made
 * directly. Each test instance builds its own database and server as fields, and tearDown closes
 * both. The connect test launches MainActivity twice to show that the account survives a restart.
 * It then disconnects and checks that both the account row and the secrets preferences are empty.
 */
package de.bellevan.nocturn.iobroker

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import de.bellevan.nocturn.MainActivity
import de.bellevan.nocturn.data.db.AlarmEntity
import de.bellevan.nocturn.data.repository.AlarmRepository
import de.bellevan.nocturn.di.DatabaseModule
import de.bellevan.nocturn.emergency.EmergencyAlarmService
import iobroker.IoBrokerServer
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import stubs.keystore.AndroidKeyStoreStandIn

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class IoBrokerTest {
    @get:Rule val compose = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * JUnit creates a new instance per test, so each test gets a fresh database; the repository
     * and the account DAO below share it.
     */
    private val db = DatabaseModule.provideDatabase(context)
    private val alarms = AlarmRepository(DatabaseModule.provideAlarmDao(db))
    private val accounts = DatabaseModule.provideIoBrokerAccountDao(db)
    /**
     * Only these credentials are accepted; the tests use "falsch" as the password to get a
     * rejection.
     */
    private val server = IoBrokerServer(user = "admin", password = "geheim")

    @Before fun setUp() {
        // Installed before any test builds IoBrokerCredentialsStore or launches the activity.
        AndroidKeyStoreStandIn.install()
        context.getSharedPreferences("nocturn_prefs", Context.MODE_PRIVATE).edit().putBoolean("onboarding_done", true).commit()
    }

    @After fun tearDown() { server.close(); db.close() }

    private fun openSettings() {
        compose.onNodeWithContentDescription("Mehr").performClick()
        compose.onNodeWithText("ioBroker").performClick()
    }

    /**
     * Matches only an editable node with this text, so a plain label with the same words is
     * skipped.
     */
    private fun field(label: String) = compose.onNode(hasText(label) and hasSetTextAction())

    /**
     * Replaces the port and password rather than appending to them, so the same form can be
     * submitted twice. It then waits up to 10 s for the expected message.
     */
    private fun connect(port: Int, password: String, expect: String) {
        field("Port").performTextReplacement(port.toString())
        field("Passwort").performTextReplacement(password)
        compose.onNodeWithText("Verbinden").performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText(expect).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun connectChecksTheServerAndTheAccountOutlivesARestartUntilDisconnected() {
        ActivityScenario.launch(MainActivity::class.java).use {
            openSettings()
            // With host and user still empty, the connect button must be disabled.
            compose.onNodeWithText("Verbinden").assertIsNotEnabled()
            field("Host").performTextInput("127.0.0.1")
            field("Benutzer").performTextInput("admin")
            // A wrong password must show the error and leave no account in the database.
            connect(server.port, "falsch", "Verbindung fehlgeschlagen. Bitte Adresse, Port und Zugangsdaten prüfen.")
            assertNull(runBlocking { accounts.getAccountOnce() })
            connect(server.port, "geheim", "Verbunden")
            compose.onNodeWithText("http://127.0.0.1:${server.port} · admin").assertExists()
        }
        // Second launch: the account saved by the first launch must show as connected without
        // connecting again.
        ActivityScenario.launch(MainActivity::class.java).use {
            openSettings()
            compose.waitUntil(5_000) { compose.onAllNodesWithText("Verbunden").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("Trennen").performClick()
            compose.waitUntil(5_000) { compose.onAllNodesWithText("Verbinden").fetchSemanticsNodes().isNotEmpty() }
        }
        // After Trennen, both the account row and every entry in the secrets preferences must be
        // gone.
        val prefs = context.getSharedPreferences("nocturn_iobroker_secrets", Context.MODE_PRIVATE)
        assertNull(runBlocking { accounts.getAccountOnce() })
        assertTrue(prefs.all.isEmpty())
    }

    /** At phone width Robolectric measures an AlertDialog holding a text field without end; a tablet width doesn't. */
    @Test
    @Config(qualifiers = "sw600dp-w800dp-h2000dp")
    fun lampChosenInAlarmEditIsSwitchedOnByTheEmergencyAlarm() {
        // Connects through the repository instead of the UI, so the account exists before
        // MainActivity starts.
        val repository = IoBrokerRepository(IoBrokerClient(), IoBrokerCredentialsStore(context), accounts)
        runBlocking { repository.connect("127.0.0.1", server.port, false, "admin", "geheim") }
        // save returns the new row's id; it is used to read the alarm back and to start the
        // service.
        val id = runBlocking { alarms.save(AlarmEntity(hour = 6, minute = 45)) }
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("06:45").performClick()
            compose.onNode(hasScrollAction()).performScrollToNode(hasText("Nicht angebunden"))
            compose.onNodeWithText("Nicht angebunden").performClick()
            // The data points are listed once they are fetched from the server; the substring
            // match hits the entry that holds both the name and the id.
            compose.waitUntil(10_000) { compose.onAllNodesWithText("Flurlampe", substring = true).fetchSemanticsNodes().isNotEmpty() }
            field("Suchen").performTextInput("flur")
            compose.onNodeWithText("Flurlampe (zigbee.0.flur_lampe.state)").performClick()
            compose.onNodeWithText("Speichern").performClick()
            // The save completes asynchronously, so the database is polled until the lamp id is
            // stored.
            compose.waitUntil(10_000) { runBlocking { alarms.getById(id) }?.lampDataPointId != null }
        }
        assertEquals("zigbee.0.flur_lampe.state", runBlocking { alarms.getById(id) }!!.lampDataPointId)
        // Gives every data source 1 s of media info; ShadowMediaPlayer needs such info to prepare
        // the emergency sound.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1_000, 0) }
        // The lamp starts out false, so a later true can only come from the service.
        assertEquals(false, server.value("zigbee.0.flur_lampe.state"))

        // Starts the emergency service for this alarm id, with startId 1.
        Robolectric.buildService(EmergencyAlarmService::class.java, Intent().putExtra("extra_alarm_id", id)).create().startCommand(0, 1)
        // Polls up to 100 × 50 ms = 5 s; the return inside the inline repeat leaves the whole test
        // once the lamp reads true.
        repeat(100) { if (server.value("zigbee.0.flur_lampe.state") == true) return; Thread.sleep(50) }
        // Reached only on timeout, so the failure reports the value the lamp still has.
        assertEquals(true, server.value("zigbee.0.flur_lampe.state"))
    }

    @Test
    fun clientFailsOnAClosedPortOrWrongPasswordAndReadsBackWhatItSet() = runBlocking {
        val client = IoBrokerClient()
        // Binds an ephemeral port and closes it at once, leaving a port that nothing listens on.
        val closedPort = ServerSocket(0).use { it.localPort }
        // checkHealth returns false rather than throwing, both when the connection is refused and
        // when the password is wrong.
        assertFalse(client.checkHealth("127.0.0.1", closedPort, false, "admin", "geheim"))
        assertFalse(client.checkHealth("127.0.0.1", server.port, false, "admin", "falsch"))
        // fetchDataPoints returns a Result, and rejected credentials make it a failure.
        assertTrue(client.fetchDataPoints("127.0.0.1", server.port, false, "admin", "falsch").isFailure)
        // A value written with setState must come back from fetchDataPoints, with the name the
        // server gives that id.
        assertTrue(client.setState("127.0.0.1", server.port, false, "admin", "geheim", "hue.0.schlafzimmer.bri", "200").isSuccess)
        val points = client.fetchDataPoints("127.0.0.1", server.port, false, "admin", "geheim").getOrThrow()
        assertEquals(IoBrokerDataPoint("hue.0.schlafzimmer.bri", "Schlafzimmer Helligkeit", "200"), points.single { it.id == "hue.0.schlafzimmer.bri" })
    }
}
