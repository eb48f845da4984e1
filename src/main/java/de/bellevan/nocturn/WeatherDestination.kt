package de.bellevan.nocturn

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.bellevan.nocturn.ui.NocturnTab
import de.bellevan.nocturn.weather.WeatherScreen

// Wetter: Zurück poppt den Backstack, Tab-Wechsel geht an onSelectTab.
internal class WeatherDestination(
    private val navController: NavHostController,
    private val onSelectTab: (NocturnTab) -> Unit,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(
        scope: AnimatedContentScope,
        it: NavBackStackEntry,
        composer: Composer,
        flags: Int,
    ) {
        // Back pops only this entry. Tab switches go unchanged to the caller-supplied onSelectTab,
        // so tab routing is decided outside this class.
        WeatherScreen(onBack = { navController.popBackStack() }, onSelectTab = onSelectTab)
    }
}
