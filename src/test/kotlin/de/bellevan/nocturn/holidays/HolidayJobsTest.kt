/*
 * Runs the app under Robolectric to check the holiday settings from choosing a state to showing
 * holidays in the month and day views. HolidaysApi.baseUrl is pointed at a local HolidayServer,
 * and MainActivity is launched straight into the calendar. The test picks a state, saves, and
 * checks that December of the current year shows holidays, school holidays and the next year's New
 * Year. A second round turns school holidays off and opens the day view for Christmas. baseUrl is
 * global state, so the finally block puts it back whatever happens.
 */
package de.bellevan.nocturn.holidays

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import de.bellevan.nocturn.EXTRA_OPEN_CALENDAR
import de.bellevan.nocturn.MainActivity
import holidayapi.HolidayServer
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Holiday settings, the download from the holiday service (its stand-in) and the holidays in month and day. */
@RunWith(RobolectricTestRunner::class)
class HolidayJobsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * True when at least one node has exactly this text; unlike onNodeWithText, it does not fail
     * when no node or several nodes match.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    /**
     * Polls shown for up to 10 s; waitUntil throws on timeout, so a text that never appears fails
     * the test here.
     */
    private fun waitFor(text: String) = compose.waitUntil(10_000) { shown(text) }

    /**
     * Opens the holiday settings from the overflow menu. Waiting for the Bundesland label ensures
     * the next clicks only run once the settings screen has composed.
     */
    private fun openSettings() {
        compose.onNodeWithContentDescription("Mehr").performClick()
        compose.onNodeWithText("Feiertage").performClick()
        waitFor("Bundesland")
    }

    @Test
    fun savedStateDownloadsTheYearsAndMonthAndDayShowTheHolidays() {
        // commit writes synchronously, so the flag is stored before the activity starts and reads
        // it.
        context.getSharedPreferences("nocturn_prefs", Context.MODE_PRIVATE).edit().putBoolean("onboarding_done", true).commit()
        val year = LocalDate.now().year
        // Kept so the finally block can restore the global endpoint for later tests.
        val fixedHost = HolidaysApi.baseUrl
        HolidayServer().use { server ->
            HolidaysApi.baseUrl = server.baseUrl
            try {
                ActivityScenario.launch<MainActivity>(Intent(context, MainActivity::class.java).putExtra(EXTRA_OPEN_CALENDAR, true)).use {
                    openSettings()
                    // The state list scrolls, so the entry is scrolled into view before it is
                    // clicked.
                    compose.onNode(hasScrollAction()).performScrollToNode(hasText("Nordrhein-Westfalen"))
                    compose.onNodeWithText("Nordrhein-Westfalen").performClick()
                    compose.onNodeWithText("Speichern").performClick()
                    // Saving waits for the download, then goes back to the month.
                    compose.waitUntil(10_000) { !shown("Bundesland") }
                    // Pages forward from the current month to December: in October, 12 - 10 = 2
                    // taps; in December, no taps.
                    repeat(12 - LocalDate.now().monthValue) { compose.onNodeWithContentDescription("Nächster Monat").performClick() }
                    // Both years came from the service: Christmas and the next New Year on December's grid.
                    listOf("1. Weihnachtstag", "Weihnachtsferien", "Neujahr").forEach(::waitFor)

                    // Second round: switching the school-holiday option must remove
                    // Weihnachtsferien, while the public holidays stay.
                    openSettings()
                    compose.onNodeWithText("Schulferien anzeigen").performClick()
                    compose.onNodeWithText("Speichern").performClick()
                    compose.waitUntil(10_000) { !shown("Bundesland") }
                    waitFor("1. Weihnachtstag")
                    // Waits for the text to disappear instead of asserting at once, because the
                    // grid updates only after the save.
                    compose.waitUntil(10_000) { !shown("Weihnachtsferien") }
                    // The day view shows the holiday too.
                    compose.onNodeWithText("1. Weihnachtstag").performClick()
                    // The day view's heading gives the weekday, the day, the German month name and
                    // the year of 25 December.
                    waitFor(LocalDate.of(year, 12, 25).format(DateTimeFormatter.ofPattern("EEEE, d. MMMM yyyy", Locale.GERMAN)))
                    // Searches the unmerged tree, so the holiday text is found even when its
                    // semantics are merged into a parent node.
                    compose.waitUntil(10_000) { compose.onAllNodesWithText("1. Weihnachtstag", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
                }
            } finally {
                // Runs even when the test fails, so other tests never see the local server's
                // address.
                HolidaysApi.baseUrl = fixedHost
            }
        }
    }
}
