/*
 * Adapts the weather screen to navigation: back pops one entry from the held controller, while tab
 * selection goes straight to the caller-supplied callback.
 */
package de.bellevan.nocturn

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.bellevan.nocturn.ui.NocturnTab
import de.bellevan.nocturn.weather.WeatherScreen

// Wetter: Zurück poppt den Backstack, Tab-Wechsel geht an onSelectTab.
internal class WeatherDestination(
    private val navController: NavHostController,
    private val onSelectTab: (NocturnTab) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // onSelectTab is passed as the same function reference, so the screen calls the
        // constructor's callback directly with the chosen NocturnTab.
        WeatherScreen(onBack = { navController.popBackStack() }, onSelectTab = onSelectTab)
    }
}
