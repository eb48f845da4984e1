/*
 * Shows the permissions screen either as the last onboarding step or as a page opened from
 * settings. The firstRun route argument picks the mode. The continue action then either marks
 * onboarding done in AppPreferences and moves on, or simply goes back.
 */
package de.bellevan.nocturn

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.bellevan.nocturn.onboarding.AppPreferences
import de.bellevan.nocturn.onboarding.PermissionsScreen

class PermissionsDestination(
    private val navController: NavHostController,
    private val appPreferences: AppPreferences
) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Only the exact string "true" counts as a first run; a missing argument or "false", which
        // settings sends, leaves it false.
        val firstRun = backStackEntry.arguments?.getString("firstRun") == "true"

        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }

        // On first run, finish onboarding and replace the permissions screen with the alarm list
        val onContinue: () -> Unit = remember(firstRun, appPreferences, navController) {
            {
                if (firstRun) {
                    appPreferences.setOnboardingCompleted()
                    navController.navigate("alarmList") {
                        // inclusive also removes the permissions entry itself, so pressing back on
                        // the alarm list does not return to onboarding.
                        popUpTo("permissions/{firstRun}") { inclusive = true }
                    }
                } else {
                    navController.popBackStack()
                }
            }
        }

        PermissionsScreen(
            isFirstRun = firstRun,
            onBack = onBack,
            onContinue = onContinue
        )
    }
}
