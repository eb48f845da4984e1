package de.bellevan.nocturn.weather

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WeatherRepositoryTest {
    private val context: Application = ApplicationProvider.getApplicationContext()
    private val server = OpenWeatherServer()

    @After fun stop() = server.close()

    private fun repository(): Pair<AppPreferences, WeatherRepository> {
        context.getSharedPreferences("nocturn_prefs", Context.MODE_PRIVATE).edit()
            .putBoolean("weather_enabled", true).putString("weather_base_url", server.baseUrl).commit()
        val preferences = AppPreferences(context)
        return preferences to WeatherRepository(context, preferences)
    }

    @Test
    fun withoutLocationTheForecastsNameTheCauseAndAChosenPlaceNeedsNoPermission() = runBlocking {
        val (preferences, repository) = repository()
        assertNull(repository.currentWeather())
        assertNull(repository.dailyForecast())
        assertEquals("Kein Standort verfügbar (Berechtigung/Ortswahl prüfen).", repository.lastForecastError)

        val place = repository.searchLocations("zür").single()
        assertEquals("Zürich, Zürich, CH", place.displayName)
        preferences.setManualLocation(AppPreferences.ManualLocation(place.displayName, place.latitude, place.longitude))
        assertEquals("Zürich", repository.currentWeather()?.cityName)
        assertEquals(8, repository.dailyForecast()?.size)
        assertNull(repository.lastForecastError)
    }

    @Test
    fun theChosenPlaceWinsOverTheDeviceAndWeatherOffGivesNothingEvenWhenCached() = runBlocking {
        val (preferences, repository) = repository()
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(context.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 52.52; longitude = 13.40; time = System.currentTimeMillis() },
        )
        assertEquals("Berlin", repository.currentWeather()?.cityName)
        preferences.setManualLocation(AppPreferences.ManualLocation("Wien", 48.21, 16.37))
        repository.clearCache()
        assertEquals("Wien", repository.currentWeather()?.cityName)

        preferences.setWeatherEnabled(false)
        assertNull(repository.currentWeather())
        assertNull(repository.hourlyForecastToday())
    }
}
