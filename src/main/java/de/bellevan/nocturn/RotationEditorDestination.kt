package de.bellevan.nocturn

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.bellevan.nocturn.calendar.RotationEditorScreen

// Rotations-Editor: Zurück poppt den Backstack.
internal class RotationEditorDestination(private val navController: NavHostController) :
    Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
        composer: Composer,
        flags: Int,
    ) {
        // fromWizard-Parameter: kommt der Editor aus dem Wizard, geht onClose zurück bis calendarMonth.
        // Sonst normales popBackStack.
        val fromWizard = backStackEntry.arguments?.getString("fromWizard") == "true"
        // Only the exact string "true" turns on wizard mode. A missing or different value means a
        // single pop.
        RotationEditorScreen(
            onBack = { navController.popBackStack() },
            onClose = {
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
