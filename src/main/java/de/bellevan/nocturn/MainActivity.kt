package de.bellevan.nocturn

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import dagger.hilt.android.AndroidEntryPoint
import de.bellevan.nocturn.onboarding.AppPreferences
import de.bellevan.nocturn.ui.theme.NocTurnTheme
import javax.inject.Inject

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    @Inject lateinit var appPreferences: AppPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        // Hilt fills appPreferences during this call, so it must not be read before it.
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // A null intent or a missing extra gives false; "== true" turns the nullable result into a
        // plain Boolean.
        val openCalendar = intent?.getBooleanExtra("de.bellevan.nocturn.EXTRA_OPEN_CALENDAR", false) == true
        val openWeather = intent?.getBooleanExtra("de.bellevan.nocturn.EXTRA_OPEN_WEATHER", false) == true

        // Onboarding takes precedence over any screen requested via the launch intent.
        val startDestination = when {
            !appPreferences.isOnboardingCompleted() -> "permissions/true"
            // If both extras are set, the calendar is chosen over weather.
            openCalendar -> "calendarMonth"
            openWeather -> "weather"
            else -> "alarmList"
        }

        setContent {
            NocTurnTheme {
                NocturnNavHost(
                    startDestination = startDestination,
                    appPreferences = appPreferences,
                )
            }
        }
    }
}
