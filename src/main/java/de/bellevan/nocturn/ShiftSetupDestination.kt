package de.bellevan.nocturn

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.bellevan.nocturn.calendar.ShiftSetupScreen

// Schichten-Einrichtung: jobId kommt als Argument (ohne gültige jobId wird nichts angezeigt);
// onFinish öffnet den Rotations-Editor im Wizard-Modus.
internal class ShiftSetupDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val jobId = backStackEntry.arguments?.getString("jobId")?.toLongOrNull() ?: return
        ShiftSetupScreen(
            onFinish = { navController.navigate("rotationEditor/$jobId/-1/true") },
            onBack = { navController.popBackStack() },
        )
    }
}
