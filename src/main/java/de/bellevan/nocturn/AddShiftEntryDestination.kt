/*
 * Maps a back-stack entry to the shift-entry screen. It turns the route's epochDay string into a
 * day count, and both exit callbacks pop a single entry off the back stack.
 */
package de.bellevan.nocturn

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.bellevan.nocturn.calendar.AddShiftEntryScreen
import java.time.LocalDate

// Schicht anlegen: Datum aus dem epochDay-Argument vorbelegen, sonst heute.
internal class AddShiftEntryDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // A missing or non-numeric epochDay such as "abc" falls back to today's epoch day, while
        // "19000" passes through unchanged as 19000.
        val initialDate = backStackEntry.arguments?.getString("epochDay")?.toLongOrNull()
            ?: LocalDate.now().toEpochDay()
        AddShiftEntryScreen(
            initialDate = initialDate,
            onBack = { navController.popBackStack() },
            onClose = { navController.popBackStack() },
        )
    }
}
