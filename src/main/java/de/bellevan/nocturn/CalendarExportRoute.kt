/*
 * Hosts the calendar export screen as a navigation destination. The screen's only exit is back,
 * which removes this entry from the navigation stack.
 */
package de.bellevan.nocturn

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.bellevan.nocturn.export.CalendarExportScreen

internal class CalendarExportRoute(private val navController: NavHostController) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        CalendarExportScreen(
            onBack = { navController.popBackStack() },
        )
    }
}
