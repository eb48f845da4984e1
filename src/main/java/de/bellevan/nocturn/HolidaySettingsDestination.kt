/*
 * Binds the holiday settings route to its screen and passes a back callback that pops the stack;
 * remember reuses one lambda per navController across recompositions.
 */
package de.bellevan.nocturn

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.bellevan.nocturn.holidays.HolidaySettingsScreen

class HolidaySettingsDestination(private val navController: NavHostController) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        HolidaySettingsScreen(onBack = onBack)
    }
}
