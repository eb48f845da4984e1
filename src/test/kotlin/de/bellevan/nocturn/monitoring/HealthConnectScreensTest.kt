/*
 * Checks the two ways into the Health Connect screens. The status screen is opened from the
 * overflow menu in MainActivity. It must report that Health Connect is unavailable on this host,
 * show that the phone's sensors are used instead, and close with the back button.
 * PermissionsRationaleActivity is started with the rationale action and must show its heading and
 * body.
 */
package de.bellevan.nocturn.monitoring

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import de.bellevan.nocturn.MainActivity
import de.bellevan.nocturn.R
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J15 from the start (alarm list menu), J16 through the intent Health Connect sends. */
@RunWith(RobolectricTestRunner::class)
class HealthConnectScreensTest {
    /**
     * An empty rule: each test starts its own activity through ActivityScenario, and the rule
     * finds that activity's compose content.
     */
    @get:Rule val compose = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun statusScreenOpensFromTheAlarmListMenuAndShowsThisHostsStatus() {
        // commit stores the flag synchronously before MainActivity starts.
        context.getSharedPreferences("nocturn_prefs", Context.MODE_PRIVATE).edit().putBoolean("onboarding_done", true).commit()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithContentDescription("Mehr").performClick()
            compose.onNodeWithText("Health Connect").performClick()
            compose.onNodeWithText("Health Connect ist auf diesem Gerät nicht verfügbar.").assertExists()
            compose.onNodeWithText("Nach dem Wecker prüft NocTurn die Bewegung mit den Sensoren des Telefons.").assertExists()
            compose.onNodeWithContentDescription("Zurück").performClick()
            // After pressing back, the status text must be gone from the semantics tree, not just
            // hidden.
            compose.onNodeWithText("Health Connect ist auf diesem Gerät nicht verfügbar.").assertDoesNotExist()
        }
    }

    @Test
    fun rationaleOpensOnHealthConnectsIntent() {
        // Sets the class explicitly as well as the action, so the launch does not depend on intent
        // resolution.
        val intent = Intent("androidx.health.ACTION_SHOW_PERMISSIONS_RATIONALE").setClass(context, PermissionsRationaleActivity::class.java)
        ActivityScenario.launch<PermissionsRationaleActivity>(intent).use {
            // The expected texts are read from resources, so the check follows whatever strings
            // R.string.rationale_heading and rationale_body hold.
            compose.onNodeWithText(context.getString(R.string.rationale_heading)).assertExists()
            compose.onNodeWithText(context.getString(R.string.rationale_body)).assertExists()
        }
    }
}
