package de.bellevan.nocturn

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.bellevan.nocturn.calendar.ShiftSetupScreen

// Schichten-Einrichtung: jobId kommt als Argument (ohne gültige jobId wird nichts angezeigt);
// onFinish öffnet den Rotations-Editor im Wizard-Modus.
internal class ShiftSetupDestination(private val navController: NavHostController) :
    Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
        composer: Composer,
        flags: Int,
    ) {
        val jobId = backStackEntry.arguments?.getString("jobId")?.toLongOrNull() ?: return
        ShiftSetupScreen(
            onFinish = { navController.navigate("rotationEditor/$jobId/-1/true") },
            onBack = { navController.popBackStack() },
        )
    }
}
