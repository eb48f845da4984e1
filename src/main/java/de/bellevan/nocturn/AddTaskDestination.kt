/*
 * Builds the task-creation screen for a back-stack entry and hands it a start day as an epoch-day
 * Long, computed each time the destination composes.
 */
package de.bellevan.nocturn

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.bellevan.nocturn.calendar.AddTaskScreen
import java.time.LocalDate

// Aufgabe anlegen; beide Callbacks gehen per popBackStack zurück.
internal class AddTaskDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Startdatum aus dem epochDay-Argument, sonst heute.
        val initialDate = backStackEntry.arguments?.getString("epochDay")?.toLongOrNull()
            ?: LocalDate.now().toEpochDay()
        // onBack and onClose are separate parameters but behave the same here. Because the now()
        // fallback is not remembered, it is read again on every recomposition in the device's
        // default zone.
        AddTaskScreen(
            initialDate = initialDate,
            onBack = { navController.popBackStack() },
            onClose = { navController.popBackStack() },
        )
    }
}
