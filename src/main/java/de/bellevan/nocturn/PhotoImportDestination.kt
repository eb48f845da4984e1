/*
 * Shows the photo import screen as a navigation destination; its back action pops the held
 * controller's back stack and returns to the previous screen.
 */
package de.bellevan.nocturn

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.bellevan.nocturn.ocr.PhotoImportScreen

internal class PhotoImportDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        PhotoImportScreen(
            onBack = { navController.popBackStack() }
        )
    }
}
