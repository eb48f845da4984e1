/*
 * Calls WeatherRepository directly against the local server in three stages that share one
 * preferences object. First, with no permission granted and no place chosen, both results are null
 * and lastForecastError names the cause. Next, setting a manual place yields data and clears the
 * error. Last, turning weather off makes currentWeather null right after data was loaded.
 */
package de.bellevan.nocturn.weather

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import de.bellevan.nocturn.onboarding.AppPreferences
import kotlinx.coroutines.runBlocking
import openweather.OpenWeatherServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WeatherRepositoryTest {
    private val context: Application = ApplicationProvider.getApplicationContext()
    private val server = OpenWeatherServer()

    @After fun stop() = server.close()

    @Test
    fun withoutLocationTheForecastNamesTheCauseAChosenPlaceNeedsNoPermissionAndWeatherOffHidesEvenTheCache() = runBlocking {
        context.getSharedPreferences("nocturn_prefs", Context.MODE_PRIVATE).edit()
            .putBoolean("weather_enabled", true).putString("weather_base_url", server.baseUrl).commit()
        val preferences = AppPreferences(context)
        val repository = WeatherRepository(context, preferences)
        assertNull(repository.currentWeather())
        assertNull(repository.dailyForecast())
        assertEquals("Kein Standort verfügbar (Berechtigung/Ortswahl prüfen).", repository.lastForecastError)

        // No location permission is granted anywhere in this test, so a result here shows that a
        // chosen place needs none.
        preferences.setManualLocation(AppPreferences.ManualLocation("Zürich", 47.37, 8.54))
        assertEquals("Zürich", repository.currentWeather()?.cityName)
        // Eight daily entries are expected from the server's forecast.
        assertEquals(8, repository.dailyForecast()?.size)
        assertNull(repository.lastForecastError)

        preferences.setWeatherEnabled(false)
        assertNull(repository.currentWeather())
    }
}
