package de.bellevan.nocturn

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.bellevan.nocturn.calendar.JobDetailScreen

// Job-Detail: jobId aus Pfad-Argument (ohne gültige jobId wird nichts angezeigt); jobName URL-dekodiert;
// Starten öffnet den Rotations-Editor, Foto-Import öffnet photoImport, Zurück poppt den Backstack.
internal class JobDetailDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Without a numeric jobId this returns before composing anything, so the destination stays
        // blank.
        val jobId = backStackEntry.arguments?.getString("jobId")?.toLongOrNull() ?: return
        // Unlike jobId, a missing jobName does not abort. Navigation has already decoded the path
        // argument.
        val jobName = backStackEntry.arguments?.getString("jobName") ?: ""
        JobDetailScreen(
            jobName = jobName,
            onOpenRotationEditor = { rotationId ->
                val targetRotationId = rotationId ?: -1L
                navController.navigate("rotationEditor/$jobId/$targetRotationId/false")
            },
            onOpenPhotoImport = {
                navController.navigate("photoImport/$jobId")
            },
            onBack = { navController.popBackStack() },
        )
    }
}
