/*
 * Turns the day screen's callbacks into navigation routes. Date-based actions put the date's
 * epoch-day number into the path, job actions pass the job id, and the job detail route also
 * carries the job name. Back pops this destination.
 */
package de.bellevan.nocturn

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.bellevan.nocturn.calendar.CalendarDayScreen

internal class CalendarDayRoute(private val navController: NavHostController) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        CalendarDayScreen(
            onBack = { navController.popBackStack() },
            onAddAppointment = { date -> navController.navigate("calendarAddAppointment/${date.toEpochDay()}") },
            onAddTask = { date -> navController.navigate("calendarAddTask/${date.toEpochDay()}") },
            onAddShift = { date -> navController.navigate("calendarAddShift/${date.toEpochDay()}") },
            onShiftSetup = { jobId -> navController.navigate("shiftSetup/$jobId") },
            onJobDetail = { jobId, jobName ->
                val encoded = Uri.encode(jobName)
                navController.navigate("jobDetail/$jobId/$encoded")
            },
        )
    }
}
