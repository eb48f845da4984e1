/*
 * Shows the job list and turns a tapped job into a jobDetail route that carries its id and name as
 * two path segments; back pops one entry.
 */
package de.bellevan.nocturn

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.bellevan.nocturn.calendar.JobListScreen

// Job-Liste mit Navigation zu Job-Detail und Zurück.
internal class JobListDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        JobListScreen(
            onJobClick = { jobId, jobName ->
                // Jobname wird für die Verwendung im Routenpfad URL-kodiert.
                val encodedName = Uri.encode(jobName)
                navController.navigate("jobDetail/$jobId/$encodedName")
            },
            onBack = { navController.popBackStack() },
        )
    }
}
