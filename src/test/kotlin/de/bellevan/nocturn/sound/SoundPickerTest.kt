/*
 * Drives the alarm sound picker through MainActivity under Robolectric and checks what it stores
 * for the alarm and what it plays. Each UI test saves an alarm at 06:45 through AlarmRepository,
 * opens the picker with openPicker, acts in it, then leaves with saveAndReadSound, which reads the
 * stored sound URI back from the same database. The Lethe cases talk to an in-process LetheServer
 * whose address is set on LetheMediaApi before any launch. Every MediaPlayer the app creates is
 * recorded in players, so a test can check the newest one. The last test drives
 * SoundPickerViewModel directly to cover how the pairing poll ends.
 */
package de.bellevan.nocturn.sound

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import de.bellevan.nocturn.MainActivity
import de.bellevan.nocturn.R
import de.bellevan.nocturn.data.db.AlarmEntity
import de.bellevan.nocturn.data.repository.AlarmRepository
import de.bellevan.nocturn.di.DatabaseModule
import de.bellevan.nocturn.ringing.AlarmRingingService
import de.bellevan.nocturn.sound.lethe.LetheMediaApi
import de.bellevan.nocturn.sound.lethe.LetheMediaCredentialsStore
import de.bellevan.nocturn.sound.lethe.LetheMediaRepository
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.runBlocking
import lethe.LetheServer
import mediastore.MediaStoreStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import stubs.keystore.AndroidKeyStoreStandIn

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class SoundPickerTest {
    /**
     * The rule is empty because the tests launch MainActivity themselves through ActivityScenario
     * and only find its content through this rule.
     */
    @get:Rule val compose = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Built from the application context, so it holds the same data the launched app reads and
     * writes; tearDown closes it after each test.
     */
    private val db = DatabaseModule.provideDatabase(context)
    private val alarms = AlarmRepository(DatabaseModule.provideAlarmDao(db))
    /**
     * Pairing requests on this server expire after 1 500 ms; the pairing test sleeps 1 600 ms to
     * get past that limit.
     */
    private val lethe = LetheServer(ttlMillis = 1_500)
    /**
     * Filled by the create listener set in setUp, in creation order, so players.last() is the most
     * recently created player.
     */
    private val players = mutableListOf<ShadowMediaPlayer>()

    @Before fun setUp() {
        // All of setUp runs before openPicker launches MainActivity, so the app sees the base URL,
        // the media player settings and the stored onboarding flag from its first screen.
        AndroidKeyStoreStandIn.install()
        MediaStoreStandIn.install()
        LetheMediaApi.baseUrl = lethe.baseUrl
        // Every media source reports a length of 1 000 ms and no preparation delay, so players
        // prepare and start without waiting.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1_000, 0) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        context.getSharedPreferences("nocturn_prefs", Context.MODE_PRIVATE).edit().putBoolean("onboarding_done", true).commit()
    }

    @After fun tearDown() { lethe.close(); db.close() }

    /**
     * Index 0 of the list is filler, so n from 1 to 5 maps to alarm_ton_n; for example, tone(2)
     * ends with the id of R.raw.alarm_ton_2.
     */
    private fun tone(n: Int) = "android.resource://${context.packageName}/${listOf(0, R.raw.alarm_ton_1, R.raw.alarm_ton_2, R.raw.alarm_ton_3, R.raw.alarm_ton_4, R.raw.alarm_ton_5)[n]}"

    /** Saves an alarm at 06:45, starts the app and opens the sound picker from the alarm's edit screen. */
    private fun openPicker(soundUri: String?, soundLabel: String): Pair<Long, ActivityScenario<MainActivity>> {
        // The alarm is saved before launch so that the list shows it; the caller must close the
        // returned scenario.
        val id = runBlocking { alarms.save(AlarmEntity(hour = 6, minute = 45, soundUri = soundUri)) }
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithText("06:45").performClick()
        // soundLabel must be the text the edit screen shows for soundUri, for example "Wecker-Ton
        // 2" for tone(2) or "Standard-Weckton" for null.
        compose.onNodeWithText(soundLabel).performClick()
        compose.onNodeWithText("Weckton").assertExists()
        return id to scenario
    }

    /**
     * onNode needs exactly one node that has the text and is selectable, so this fails on a
     * missing or duplicated row as well as on an unselected one.
     */
    private fun selected(text: String) = compose.onNode(hasText(text) and isSelectable()).assertIsSelected()

    /** Lets the main looper run (poll delays included) until the text shows. */
    private fun waitFor(text: String) = compose.waitUntil(10_000) {
        // Each check advances the main looper's clock by 250 ms, which runs delayed posts such as
        // the pairing poll; the wait fails after 10 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    private fun saveAndReadSound(id: Long): String? {
        // Leaving with back and then saving sends the chosen sound through the edit screen into
        // the repository.
        compose.onNodeWithContentDescription("Zurück").performClick()
        compose.onNodeWithText("Speichern").performClick()
        compose.waitForIdle()
        // Polls the database for up to 5 s until the alarm's soundUri is non-null, then reads it
        // once more for the return value; the !! throws if the alarm row is gone.
        return compose.run { waitUntil(5_000) { runBlocking { alarms.getById(id)!!.soundUri } != null }; runBlocking { alarms.getById(id)!!.soundUri } }
    }

    @Test
    fun pickerListsTonesAndAPickedFilePreviewsAndHandsTheChoiceBackToTheAlarm() {
        val (id, scenario) = openPicker(tone(2), "Wecker-Ton 2")
        scenario.use {
            selected("Wecker-Ton 2")
            (1..5).forEach { compose.onNodeWithText("Wecker-Ton $it").assertExists() }
            compose.onNodeWithText("Systemtöne").assertExists()
            compose.onNodeWithText("Morgengrauen").assertExists()
            compose.onNodeWithText("Klassik").assertDoesNotExist()

            val file = Uri.parse("content://de.bellevan.test.files/audio/weckruf.mp3")
            // The file button starts ACTION_OPEN_DOCUMENT for a result; the activity shadow takes
            // that request and answers RESULT_OK with the content URI.
            compose.onNodeWithText("Datei auswählen …").performClick()
            scenario.onActivity { activity ->
                val request = shadowOf(activity).nextStartedActivityForResult
                assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
                shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(file))
            }
            compose.onNodeWithText("Eigene Dateien").assertExists()
            selected("weckruf.mp3")

            // Picking a bundled tone after the file replaces the selection and previews it, so
            // after idling the newest player is STARTED.
            compose.onNodeWithText("Wecker-Ton 4").performClick()
            selected("Wecker-Ton 4")
            compose.waitForIdle()
            assertEquals(ShadowMediaPlayer.State.STARTED, players.last().state)
            // Only the last choice is stored, so the alarm ends up with tone(4) and not with the
            // picked file.
            assertEquals(tone(4), saveAndReadSound(id))
        }
    }

    @Test
    fun letheTrackChosenAfterApprovedPairingBecomesTheSoundAndForgettingClearsTheToken() {
        val (id, scenario) = openPicker(null, "Standard-Weckton")
        scenario.use {
            compose.onNodeWithText("Lethe").performClick()
            compose.onNodeWithText("Telefonnummer").performTextInput("+491701234567")
            compose.onNodeWithText("Passwort").performTextInput("lethe-pass")
            compose.onNodeWithText("Koppeln").performClick()
            waitFor("Bitte bestätige die Kopplung auf deinem Lethe-Gerät.")
            // The server holds exactly one request; once it is approved, the next poll, run by
            // waitFor's looper steps, loads the library with "Morgenlicht".
            assertTrue(lethe.approve(lethe.requestIds.single()))
            waitFor("Morgenlicht")
            compose.onNodeWithText("Die Frühaufsteher · 0:03").assertExists()
            compose.onNodeWithText("Morgenlicht").performClick()
            selected("Morgenlicht")

            // Dropping the pairing brings back the "Koppeln" button and deletes the stored token,
            // yet the chosen track stays the alarm's sound.
            compose.onNodeWithText("Kopplung aufheben").performClick()
            compose.onNodeWithText("Koppeln").assertExists()
            assertNull(LetheMediaCredentialsStore(context).getToken())
            val sound = saveAndReadSound(id)!!
            // The stored sound is a signed stream URL on the Lethe server, and it still opens
            // after the token is gone.
            assertTrue(sound, sound.startsWith("${lethe.baseUrl}/stream/t1?sig="))
            // The stream is audio without any header, and the ringing service plays it when the alarm rings.
            assertEquals("RIFF", URL(sound).openStream().use { String(it.readNBytes(4)) })
            // Sends the RING action with the alarm id straight to AlarmRingingService;
            // startCommand(0, 1) passes flags 0 and start id 1.
            Robolectric.buildService(AlarmRingingService::class.java, Intent().setAction("de.bellevan.nocturn.action.RING").putExtra("extra_alarm_id", id))
                .create().startCommand(0, 1)
            compose.waitUntil(10_000) {
                shadowOf(Looper.getMainLooper()).idle()
                players.last().let { it.dataSource == DataSource.toDataSource(sound) && it.state == ShadowMediaPlayer.State.STARTED }
            }
        }
    }

    @Test
    fun pairingPollEndsOnDenialExpiryOrCancelAndWrongCredentialsFailAtOnce() {
        val store = LetheMediaCredentialsStore(context)
        val vm = SoundPickerViewModel(context, SoundRepository(context), LetheMediaRepository(context, LetheMediaApi(), store))
        fun awaitState(expected: LetheLibraryState?) {
            // An expected value of null stands for any AwaitingConfirmation, whose request id is
            // not known in advance.
            val done = { if (expected == null) vm.letheState.value is LetheLibraryState.AwaitingConfirmation else vm.letheState.value == expected }
            // Each of up to 60 rounds advances the looper by 250 ms and sleeps 20 ms of real time
            // so the HTTP calls off the main thread can finish; the final assert reports the state
            // actually reached.
            repeat(60) { if (done()) return; shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); Thread.sleep(20) }
            assertEquals(expected, vm.letheState.value)
        }
        fun request(): String {
            vm.startLethePairing("+491701234567", "lethe-pass")
            awaitState(null)
            return lethe.requestIds.last().also { assertEquals(LetheLibraryState.AwaitingConfirmation(it), vm.letheState.value) }
        }
        // A wrong password ends in an error right away, before any request waits for confirmation.
        vm.startLethePairing("+491701234567", "falsch")
        awaitState(LetheLibraryState.Error("Telefonnummer oder Passwort falsch."))

        lethe.deny(request())
        awaitState(LetheLibraryState.Error("Die Kopplung wurde auf deinem Lethe-Gerät abgelehnt."))

        request()
        // Sleeping 1 600 ms of real time outlasts the server's 1 500 ms limit, so the next poll
        // finds the request expired.
        Thread.sleep(1_600)
        awaitState(LetheLibraryState.Error("Anfrage abgelaufen. Bitte erneut koppeln."))

        val cancelled = request()
        // Coming back to the Lethe tab keeps the request that awaits confirmation.
        vm.onLetheTabOpened()
        assertEquals(LetheLibraryState.AwaitingConfirmation(cancelled), vm.letheState.value)
        // After cancelling, a late approval on the server has no effect: 5 s of looper time later
        // the state is NotPaired and no token was stored.
        vm.cancelPairing()
        lethe.approve(cancelled)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(LetheLibraryState.NotPaired, vm.letheState.value)
        assertNull(store.getToken())
    }
}
