/*
 * Binds the ioBroker settings route to its screen and passes a back callback that pops the stack;
 * remember keeps one lambda per navController across recompositions.
 */
package de.bellevan.nocturn

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.bellevan.nocturn.iobroker.IoBrokerSettingsScreen

class IoBrokerSettingsDestination(private val navController: NavHostController) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        IoBrokerSettingsScreen(onBack = onBack)
    }
}
