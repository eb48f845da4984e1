package de.bellevan.nocturn

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.bellevan.nocturn.calendar.JobListScreen
import java.net.URLEncoder

// Job-Liste mit Navigation zu Job-Detail und Zurück.
internal class JobListDestination(private val navController: NavHostController) :
    Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
        composer: Composer,
        flags: Int,
    ) {
        JobListScreen(
            onJobClick = { jobId, jobName ->
                // Jobname wird für die Verwendung im Routenpfad URL-kodiert.
                val encodedName = URLEncoder.encode(jobName, "UTF-8")
                navController.navigate("jobDetail/$jobId/$encodedName")
            },
            onBack = { navController.popBackStack() },
        )
    }
}
