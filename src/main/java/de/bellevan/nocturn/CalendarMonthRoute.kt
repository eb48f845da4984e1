/*
 * Turns the month screen's callbacks into navigation. Day-specific actions append the date's epoch
 * day to the route, which AddAppointmentRoute turns back into a date with LocalDate.ofEpochDay.
 * Settings-style actions go to fixed routes, and job actions pass the job id, plus the encoded
 * name for the timetable. Tab selection is not handled here; it goes to the caller's onSelectTab.
 */
package de.bellevan.nocturn

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.bellevan.nocturn.calendar.CalendarMonthScreen
import de.bellevan.nocturn.ui.NocturnTab

internal class CalendarMonthRoute(
    private val navController: NavHostController,
    private val onSelectTab: (NocturnTab) -> Unit,
) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Epoch days are plain Long values, so date routes need no encoding; for example,
        // 1970-01-02 becomes "calendarDay/1". Job names do need encoding. The rotation editor
        // opens the same shiftSetup route that the day screen uses for shift setup.
        CalendarMonthScreen(
            onBack = { navController.popBackStack() },
            onAddAppointment = { date -> navController.navigate("calendarAddAppointment/${date.toEpochDay()}") },
            onAddShift = { date -> navController.navigate("calendarAddShift/${date.toEpochDay()}") },
            onAddTask = { date -> navController.navigate("calendarAddTask/${date.toEpochDay()}") },
            onOpenDay = { date -> navController.navigate("calendarDay/${date.toEpochDay()}") },
            onOpenExport = { navController.navigate("calendarExport") },
            onOpenCalendarTemplates = { navController.navigate("jobList") },
            onOpenHolidaySettings = { navController.navigate("holidaySettings") },
            onOpenNextcloudSync = { navController.navigate("nextcloudSync") },
            onOpenRotationEditor = { jobId -> navController.navigate("shiftSetup/$jobId") },
            onOpenJobTimetable = { jobId, jobName ->
                val encoded = Uri.encode(jobName)
                navController.navigate("jobDetail/$jobId/$encoded")
            },
            onSelectTab = onSelectTab,
        )
    }
}
