/*
 * Drives MainActivity under Robolectric against a local OpenWeatherServer. Setup marks onboarding
 * done, turns weather on, points the weather base URL at the server, grants coarse location and
 * places the device at a fixed position. Each test then launches the activity, with or without the
 * weather-opening extra, and waits for texts to appear in the screen's scrollable list. The three
 * tests cover the forecast view, a refused forecast request and its error text, and the settings
 * path: choose a place, return to automatic, then switch weather off.
 */
package de.bellevan.nocturn.weather

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import de.bellevan.nocturn.EXTRA_OPEN_WEATHER
import de.bellevan.nocturn.MainActivity
import java.time.Duration
import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Locale
import openweather.OpenWeatherServer
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WeatherJobsTest {
    @get:Rule val compose = createEmptyComposeRule()

    private val context: Application = ApplicationProvider.getApplicationContext()
    private val server = OpenWeatherServer()

    @Before fun deviceInBerlinWithWeatherOn() {
        // commit() writes before it returns, so the values are stored before the activity starts
        // and reads them.
        context.getSharedPreferences("nocturn_prefs", Context.MODE_PRIVATE).edit().putBoolean("onboarding_done", true)
            .putBoolean("weather_enabled", true).putString("weather_base_url", server.baseUrl).commit()
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        // The tests later wait for "Berlin", which is the place name the weather screens are
        // expected to show for this position.
        shadowOf(context.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 52.52; longitude = 13.40; time = System.currentTimeMillis() },
        )
    }

    @After fun stop() = server.close()

    /**
     * A non-null argument is used as the key of a boolean extra set to true. Null launches the
     * activity with a plain intent.
     */
    private fun launch(extra: String? = null) =
        ActivityScenario.launch<MainActivity>(Intent(context, MainActivity::class.java).apply { extra?.let { putExtra(it, true) } })

    /** Waits until the screen's list, scrolled as far as needed, shows the text. */
    private fun waitFor(text: String) = compose.waitUntil(10_000) {
        // onFirst throws while no scrollable node exists yet, and performScrollToNode throws when
        // nothing in that list has the text. runCatching turns both into false, so waitUntil keeps
        // retrying for up to 10 s. Only the first scrollable node is searched.
        runCatching { compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text)) }.isSuccess
    }

    /**
     * A node with no Text property gives an empty list. A text matches only when it is exactly one
     * of these emoji, so an emoji inside a longer text does not count.
     */
    private val weatherEmoji = SemanticsMatcher("Wetter-Emoji in der Wecker-Leiste") { node ->
        node.config.getOrElse(SemanticsProperties.Text) { emptyList() }.any { it.text in listOf("⛈", "🌦", "🌧", "❄", "🌫", "☀", "🌤", "☁") }
    }

    @Test
    fun weatherTabShowsTheCurrentWeatherTodaysHoursAndTheComingDays() {
        val tomorrow = LocalDate.now().plusDays(1)
        // Locale data may or may not end the short weekday with a dot. Removing it and adding it
        // back gives one form either way: a Wednesday the 4th becomes "Mi. 4.".
        val tomorrowLabel = tomorrow.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.GERMAN).removeSuffix(".") + ". ${tomorrow.dayOfMonth}."
        launch(EXTRA_OPEN_WEATHER).use {
            waitFor("Berlin")
            waitFor("Jetzt")
            waitFor(tomorrowLabel)
        }
    }

    @Test
    fun aFailingForecastServiceShowsTheRepositoryErrorText() {
        // Requests to this path are expected to be refused. The test then waits for the status
        // line and the server's JSON body, joined by an en dash.
        server.denied += "/data/4.0/onecall/timeline/1day"
        launch(EXTRA_OPEN_WEATHER).use {
            waitFor("Berlin")
            waitFor("HTTP 401 Unauthorized – {\"cod\":401,\"message\":\"Invalid API key.\"}")
        }
    }

    @Test
    fun settingsChooseAPlaceGoBackToAutomaticAndTurnWeatherOff() {
        launch().use {
            // Waits until the weather emoji shows in the alarm bar, so weather has loaded before
            // settings are touched.
            compose.waitUntil(10_000) { compose.onAllNodes(weatherEmoji).fetchSemanticsNodes().isNotEmpty() }
            fun openSettings() {
                compose.onNodeWithContentDescription("Mehr").performClick()
                compose.onNodeWithText("Einstellungen").performClick()
            }
            // Must be called while settings is open. It leaves settings, selects the Wetter tab,
            // waits for the city, then goes back again.
            fun weatherTabShows(city: String) {
                compose.onNodeWithContentDescription("Zurück").performClick()
                compose.onNode(hasText("Wetter") and isSelectable()).performClick()
                waitFor(city)
                compose.onNodeWithContentDescription("Zurück").performClick()
            }
            openSettings()
            compose.onNodeWithText("Ort suchen").performTextInput("Mün")
            // Robolectric's main looper clock does not advance on its own, so the typing pause
            // only elapses when time is moved here.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)) // the search waits for a typing pause
            waitFor("Münster, Nordrhein-Westfalen, DE")
            compose.onNodeWithText("Münster, Nordrhein-Westfalen, DE").performClick()
            compose.onNodeWithText("Automatisch (Gerätestandort)").assertDoesNotExist()
            weatherTabShows("Münster")

            openSettings()
            compose.onNodeWithText("Automatisch bestimmen").performClick()
            compose.onNodeWithText("Automatisch (Gerätestandort)").assertExists()
            weatherTabShows("Berlin")

            openSettings()
            // onNode fails when more than one node matches, so the weather switch must be the only
            // toggleable node in settings.
            compose.onNode(isToggleable()).performClick()
            compose.onNodeWithContentDescription("Zurück").performClick()
            compose.onNode(hasText("Wecker") and isSelectable()).assertIsSelected()
            compose.onNode(weatherEmoji).assertDoesNotExist()
        }
    }
}
