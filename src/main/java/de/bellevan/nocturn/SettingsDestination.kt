/*
 * Shows the settings screen and maps each of its menu actions to a route push, with back popping
 * the stack.
 */
package de.bellevan.nocturn

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.bellevan.nocturn.settings.SettingsScreen

class SettingsDestination(private val navController: NavHostController) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        // The permissions route gets firstRun false, so continuing there only pops back and does
        // not finish onboarding again.
        SettingsScreen(
            onBack = onBack,
            onOpenPermissions = { navController.navigate("permissions/false") },
            onOpenHolidaySettings = { navController.navigate("holidaySettings") },
            onOpenNextcloudSync = { navController.navigate("nextcloudSync") },
        )
    }
}
