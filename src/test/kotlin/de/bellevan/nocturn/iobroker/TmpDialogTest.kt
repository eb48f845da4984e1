package de.bellevan.nocturn.iobroker

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import de.bellevan.nocturn.MainActivity
import de.bellevan.nocturn.data.db.AlarmEntity
import de.bellevan.nocturn.data.repository.AlarmRepository
import de.bellevan.nocturn.di.DatabaseModule
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class TmpDialogTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test fun dialog() {
        val db = DatabaseModule.provideDatabase(context)
        runBlocking { AlarmRepository(DatabaseModule.provideAlarmDao(db)).save(AlarmEntity(hour = 6, minute = 45)) }
        stubs.keystore.AndroidKeyStoreStandIn.install()
        val server = iobroker.IoBrokerServer()
        runBlocking { IoBrokerRepository(IoBrokerClient(), IoBrokerCredentialsStore(context), DatabaseModule.provideIoBrokerAccountDao(db)).connect("127.0.0.1", server.port, false, "admin", "geheim") }
        context.getSharedPreferences("nocturn_prefs", Context.MODE_PRIVATE).edit().putBoolean("onboarding_done", true).commit()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("06:45").performClick()
            compose.onNodeWithText("Rotation / Stundenplan").assertExists()
            compose.onNodeWithText("Keine").assertDoesNotExist()
            println("DBG A")
            compose.onNodeWithText("Nicht angebunden").performClick()
            println("DBG B")
            Thread.sleep(1000); org.robolectric.shadows.ShadowLooper.idleMainLooper()
            println("DBG C " + org.robolectric.shadows.ShadowLooper.shadowMainLooper().isIdle())
            compose.mainClock.autoAdvance = false
            compose.onAllNodes(androidx.compose.ui.test.isRoot()).printToString().let { println("DBG " + it) }
            compose.mainClock.advanceTimeByFrame()
            compose.onAllNodes(androidx.compose.ui.test.isRoot()).printToString().let { println("DBG " + it) }
            compose.mainClock.advanceTimeByFrame()
            compose.onAllNodes(androidx.compose.ui.test.isRoot()).printToString().let { println("DBG " + it) }
            compose.onAllNodes(androidx.compose.ui.test.isRoot()).printToString().let { println("DBG " + it) }
        }
    }
}
