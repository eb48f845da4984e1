/*
 * Builds a blank, timed appointment form for the day named by the back-stack entry's epochDay
 * argument, and leaves the form by popping back whether it is saved or cancelled.
 */
package de.bellevan.nocturn

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.bellevan.nocturn.calendar.AddAppointmentScreen
import java.time.LocalDate
import java.time.ZoneId

internal class AddAppointmentRoute(private val navController: NavHostController) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // A missing, null or non-numeric argument falls back to today's epoch day. For example,
        // "0" gives 1970-01-01, while "abc" gives today.
        val epochDay = backStackEntry.arguments?.getString("epochDay")?.toLongOrNull()
            ?: LocalDate.now().toEpochDay()
        val date = LocalDate.ofEpochDay(epochDay)
        // New appointments default to 08:00–09:00 on the selected day.
        val startMillis = date.atTime(8, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        // Both bounds use the device's current time zone when this runs. So the same epochDay
        // gives different millisecond values on devices set to different zones.
        val endMillis   = date.atTime(9, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

        // Saving and cancelling are handled the same way, by removing this destination from the
        // back stack.
        AddAppointmentScreen(
            initialTitle = "",
            initialLocation = "",
            initialDescription = "",
            initialStart = startMillis,
            initialEnd = endMillis,
            initialAllDay = false,
            onSaved = { navController.popBackStack() },
            onCancelled = { navController.popBackStack() },
        )
    }
}
