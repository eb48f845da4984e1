/*
 * Checks the start of the app through MainActivity: the first-run permissions screen, the launch
 * extras that pick a tab, and tab switching. It also checks the periodic sync job enqueued at
 * start. The onboarding flag in the nocturn_prefs preferences decides which screen appears. So
 * each test either writes it before launching, or asserts that finishing the permissions screen
 * stored it.
 */
package de.bellevan.nocturn

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule val compose = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * The extra name becomes the key of a boolean extra set to true; null launches with no extra.
     */
    private fun launch(extra: String? = null): ActivityScenario<MainActivity> =
        ActivityScenario.launch(Intent(context, MainActivity::class.java).apply { extra?.let { putExtra(it, true) } })

    /**
     * Restricting to selectable nodes matches the tab itself and not another text that reads the
     * same.
     */
    private fun assertTab(label: String) = compose.onNode(hasText(label) and isSelectable()).assertIsSelected()

    @Test
    fun firstRunOpensPermissionsThenTheAlarmListForGood() {
        launch().use {
            compose.onNodeWithText("Berechtigungen").assertExists()
            compose.onNodeWithText("Benachrichtigungen").assertExists()
            compose.onNodeWithText("Weiter").performClick()
            assertTab("Wecker")
        }
        // The second launch below depends on this flag having been stored by the click on Weiter.
        assertTrue(context.getSharedPreferences("nocturn_prefs", Context.MODE_PRIVATE).getBoolean("onboarding_done", false))
        launch().use { assertTab("Wecker") }
    }

    @Test
    fun launchExtrasOpenCalendarOrWeatherAndTheTabBarSwitches() {
        // Onboarding is marked done first, so both launches skip the permissions screen and honour
        // their extras.
        context.getSharedPreferences("nocturn_prefs", Context.MODE_PRIVATE).edit().putBoolean("onboarding_done", true).commit()
        launch(EXTRA_OPEN_WEATHER).use { assertTab("Wetter") }
        launch(EXTRA_OPEN_CALENDAR).use {
            assertTab("Kalender")
            compose.onNode(hasText("Wecker") and isSelectable()).performClick()
            assertTab("Wecker")
            compose.onNode(hasText("Wetter") and isSelectable()).performClick()
            assertTab("Wetter")
        }
    }

    @Test
    fun startEnqueuesThePeriodicNextcloudSync() {
        // No activity is launched here, so the work must already be enqueued by creating the
        // application; single() fails unless exactly one work item exists under that name.
        val work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("nextcloud_sync").get()
        assertEquals(WorkInfo.State.ENQUEUED, work.single().state)
    }
}
