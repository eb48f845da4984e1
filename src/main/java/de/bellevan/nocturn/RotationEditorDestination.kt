package de.bellevan.nocturn

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.bellevan.nocturn.calendar.RotationEditorScreen

// Rotations-Editor: Zurück poppt den Backstack.
internal class RotationEditorDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // fromWizard-Parameter: kommt der Editor aus dem Wizard, geht onSaved zurück bis calendarMonth.
        // Sonst normales popBackStack.
        val fromWizard = backStackEntry.arguments?.getString("fromWizard") == "true"
        // Only the exact string "true" turns on wizard mode. A missing or different value means a
        // single pop.
        RotationEditorScreen(
            onBack = { navController.popBackStack() },
            onSaved = {
                if (fromWizard) {
                    // inclusive = false keeps calendarMonth on the stack as the visible screen. If
                    // calendarMonth is absent, nothing is popped.
                    navController.popBackStack("calendarMonth", inclusive = false)
                } else {
                    navController.popBackStack()
                }
            },
        )
    }
}
