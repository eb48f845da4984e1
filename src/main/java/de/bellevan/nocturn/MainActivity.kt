/*
 * Builds the app's Compose navigation from an Android activity. onCreate picks the start route
 * from the onboarding flag in AppPreferences and from two boolean launch extras, then sets the
 * theme with NocturnNavHost as content. NocturnNavHost maps each route constant to a screen. The
 * three tab targets (alarm list, weather, calendar month) share one selectTab callback that goes
 * through navigateToTab, while other moves push a plain new entry. Routes with brace placeholders
 * expect callers to fill them, as onCreate does for the permissions route.
 */
package de.bellevan.nocturn

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import dagger.hilt.android.AndroidEntryPoint
import de.bellevan.nocturn.alarm.AlarmListScreen
import de.bellevan.nocturn.onboarding.AppPreferences
import de.bellevan.nocturn.ui.NocturnTab
import de.bellevan.nocturn.ui.theme.NocTurnTheme
import javax.inject.Inject

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    /**
     * Hilt fills this field, so reading it before injection throws
     * UninitializedPropertyAccessException.
     */
    @Inject lateinit var appPreferences: AppPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        // Hilt injects appPreferences during super.onCreate, so this call must come before the
        // onboarding check below reads it.
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // A null intent and a missing extra both give false, because the safe call yields null and
        // null == true is false.
        val openCalendar = intent?.getBooleanExtra(EXTRA_OPEN_CALENDAR, false) == true
        val openWeather = intent?.getBooleanExtra(EXTRA_OPEN_WEATHER, false) == true

        // Onboarding takes precedence over any screen requested via the launch intent.
        val startDestination = when {
            // Filling the placeholder yields "permissions/true", the first-run form; the alarm
            // list later opens the same screen as "permissions/false".
            !appPreferences.isOnboardingCompleted() -> ROUTE_PERMISSIONS.replace("{firstRun}", "true")
            // Calendar is tested before weather, so an intent carrying both extras opens the
            // calendar month.
            openCalendar -> ROUTE_CALENDAR_MONTH
            openWeather -> ROUTE_WEATHER
            else -> ROUTE_ALARM_LIST
        }

        // The start route is computed once in onCreate and handed down; NocturnNavHost never reads
        // the intent itself.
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

/**
 * Public keys for boolean launch extras; onCreate reads both, and an absent key counts as false.
 */
const val EXTRA_OPEN_WEATHER = "de.bellevan.nocturn.EXTRA_OPEN_WEATHER"

const val EXTRA_OPEN_CALENDAR = "de.bellevan.nocturn.EXTRA_OPEN_CALENDAR"

/**
 * Gemeinsame [NavHostController]-Extension für Tab-Klicks. `saveState` + `restoreState`,
 * damit beim Zurückschalten auf einen Tab der letzte Zustand nicht verloren geht.
 * `launchSingleTop` verhindert doppeltes Anlegen von Tabs im Back-Stack bei Doppelklick.
 * `popUpTo(startDestination)` hält jeden Tab-Backstack flach: pro Tab genau ein Eintrag,
 * Back springt zum Start-Tab zurück statt durch den Tab-Verlauf zu scrollen.
 */
private fun NavHostController.navigateToTab(route: String) {
    navigate(route) {
        // findStartDestination resolves the start route that onCreate chose, so the entry kept at
        // the bottom can be the weather or calendar screen after such a launch, or the permissions
        // screen on first run, rather than the alarm list.
        popUpTo(graph.findStartDestination().id) { saveState = true }
        launchSingleTop = true
        restoreState = true
    }
}

/**
 * Top-Level-Navigation der App als NavHost. Routen sind String-Konstanten;
 * Parameter werden als Pfadsegmente angehängt (siehe z. B. [ROUTE_ALARM_EDIT]).
 */
@Composable
fun NocturnNavHost(startDestination: String, appPreferences: AppPreferences) {
    val navController = rememberNavController()
    // Keying remember on navController keeps one lambda instance across recompositions, so the tab
    // screens receive a stable callback.
    val selectTab = remember(navController) {
        { tab: NocturnTab ->
            val route = when (tab) {
                NocturnTab.WECKER -> ROUTE_ALARM_LIST
                NocturnTab.WETTER -> ROUTE_WEATHER
                NocturnTab.KALENDER -> ROUTE_CALENDAR_MONTH
            }
            navController.navigateToTab(route)
        }
    }

    // Every destination except the alarm list comes from a factory taking navController, and its
    // result is invoked with the composable's AnimatedContentScope receiver and the current
    // NavBackStackEntry.
    NavHost(
        navController = navController,
        startDestination = startDestination,
    ) {
        // The alarm list's own shortcuts to the calendar month and weather use plain navigate and
        // push on top of the list. Tab clicks instead go through selectTab and navigateToTab.
        composable(ROUTE_ALARM_LIST) {
            AlarmListScreen(
                onEditAlarm = { alarmId: Long ->
                    navController.navigate("alarmEdit/$alarmId")
                },
                onOpenCalendarMonth = {
                    navController.navigate(ROUTE_CALENDAR_MONTH)
                },
                onOpenPermissions = {
                    navController.navigate(ROUTE_PERMISSIONS.replace("{firstRun}", "false"))
                },
                onOpenHealthConnectStatus = {
                    navController.navigate(ROUTE_HEALTH_CONNECT_STATUS)
                },
                onOpenIoBrokerSettings = {
                    navController.navigate(ROUTE_IOBROKER_SETTINGS)
                },
                onOpenSettings = {
                    navController.navigate(ROUTE_SETTINGS)
                },
                onOpenWeather = {
                    navController.navigate(ROUTE_WEATHER)
                },
                onSelectTab = selectTab,
            )
        }
        // Weather gets selectTab like the alarm list and calendar month, so all three tab screens
        // switch tabs through the same back-stack rules.
        composable(ROUTE_WEATHER) {
            WeatherDestination(navController, selectTab)(this, it)
        }
        composable(ROUTE_IOBROKER_SETTINGS) {
            IoBrokerSettingsDestination(navController)(this, it)
        }
        composable(ROUTE_SETTINGS) {
            SettingsDestination(navController)(this, it)
        }
        composable(ROUTE_HOLIDAY_SETTINGS) {
            HolidaySettingsDestination(navController)(this, it)
        }
        composable(ROUTE_HEALTH_CONNECT_STATUS) {
            HealthConnectStatusDestination(navController)(this, it)
        }
        composable(ROUTE_NEXTCLOUD_SYNC) {
            NextcloudSyncDestination(navController)(this, it)
        }
        composable(ROUTE_PERMISSIONS) {
            // Only the permissions screen receives appPreferences, the same store whose onboarding
            // flag decides the start route in onCreate.
            PermissionsDestination(navController, appPreferences)(this, it)
        }
        composable(ROUTE_PHOTO_IMPORT) {
            PhotoImportDestination(navController)(this, it)
        }
        composable(ROUTE_CALENDAR_MONTH) {
            CalendarMonthRoute(navController, selectTab)(this, it)
        }
        composable(ROUTE_CALENDAR_EXPORT) {
            CalendarExportRoute(navController)(this, it)
        }
        composable(ROUTE_CALENDAR_DAY) {
            CalendarDayRoute(navController)(this, it)
        }
        composable(ROUTE_CALENDAR_ADD_APPOINTMENT) {
            AddAppointmentRoute(navController)(this, it)
        }
        composable(ROUTE_CALENDAR_ADD_TASK) {
            AddTaskDestination(navController)(this, it)
        }
        composable(ROUTE_CALENDAR_ADD_SHIFT) {
            AddShiftEntryDestination(navController)(this, it)
        }
        composable(ROUTE_JOB_LIST) {
            JobListDestination(navController)(this, it)
        }
        composable(ROUTE_JOB_DETAIL) {
            JobDetailDestination(navController)(this, it)
        }
        composable(ROUTE_ROTATION_EDITOR) {
            RotationEditorDestination(navController)(this, it)
        }
        composable(ROUTE_SHIFT_SETUP) {
            ShiftSetupDestination(navController)(this, it)
        }
        // The alarm id from onEditAlarm is a Long placed into the path as its decimal text, for
        // example "alarmEdit/7".
        composable(ROUTE_ALARM_EDIT) {
            AlarmEditDestination(navController)(this, it)
        }
        composable(ROUTE_SOUND_PICKER) {
            SoundPickerDestination(navController)(this, it)
        }
    }
}

/**
 * Route patterns match literally except for brace placeholders, and each placeholder stands for
 * one path segment that callers replace before navigating.
 */
private const val ROUTE_ALARM_LIST = "alarmList"
private const val ROUTE_ALARM_EDIT = "alarmEdit/{alarmId}"
private const val ROUTE_SOUND_PICKER = "soundPicker/{currentUri}"
private const val ROUTE_SHIFT_SETUP = "shiftSetup/{jobId}"
private const val ROUTE_JOB_LIST = "jobList"
/**
 * Both segments must be filled in order, so a caller builds jobDetail/<jobId>/<jobName> as one
 * string.
 */
private const val ROUTE_JOB_DETAIL = "jobDetail/{jobId}/{jobName}"
/**
 * Three path segments follow the prefix, and all three must be present for the route to match.
 */
private const val ROUTE_ROTATION_EDITOR = "rotationEditor/{jobId}/{rotationId}/{fromWizard}"
private const val ROUTE_CALENDAR_MONTH = "calendarMonth"
private const val ROUTE_CALENDAR_EXPORT = "calendarExport"
/**
 * The four calendar routes below share the same single {epochDay} segment, each under its own
 * prefix.
 */
private const val ROUTE_CALENDAR_DAY = "calendarDay/{epochDay}"
private const val ROUTE_CALENDAR_ADD_APPOINTMENT = "calendarAddAppointment/{epochDay}"
private const val ROUTE_CALENDAR_ADD_TASK = "calendarAddTask/{epochDay}"
private const val ROUTE_CALENDAR_ADD_SHIFT = "calendarAddShift/{epochDay}"
private const val ROUTE_PERMISSIONS = "permissions/{firstRun}"
private const val ROUTE_HEALTH_CONNECT_STATUS = "healthConnectStatus"
private const val ROUTE_NEXTCLOUD_SYNC = "nextcloudSync"
private const val ROUTE_IOBROKER_SETTINGS = "ioBrokerSettings"
private const val ROUTE_SETTINGS = "settings"
private const val ROUTE_HOLIDAY_SETTINGS = "holidaySettings"
private const val ROUTE_PHOTO_IMPORT = "photoImport/{jobId}"
private const val ROUTE_WEATHER = "weather"
private const val KEY_SELECTED_SOUND_URI = "selected_sound_uri"
