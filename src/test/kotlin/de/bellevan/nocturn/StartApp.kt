/*
 * Launches MainActivity under Robolectric with native graphics, so the window really draws. Two
 * system properties set up the launch beforehand: one pre-sets the onboarding flag, the other adds
 * one launch extra. After idling, it prints every text node on screen and renders the decor view
 * into a PNG.
 */
package de.bellevan.nocturn

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app under Robolectric as Android would (NocturnApplication, then MainActivity), prints
 * the texts on screen and writes target/screen.png. Not a test: run it with
 * `mvn -B test -Dtest=StartApp [-Dextra=EXTRA_OPEN_CALENDAR|EXTRA_OPEN_WEATHER] [-Donboarded=true]`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    /**
     * An empty rule starts no activity of its own; it attaches to the one ActivityScenario
     * launches below.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Written before launch so MainActivity skips the permissions screen; commit() writes
        // synchronously, so the flag is stored before the activity reads it.
        if (System.getProperty("onboarded") == "true") {
            context.getSharedPreferences("nocturn_prefs", Context.MODE_PRIVATE).edit().putBoolean("onboarding_done", true).commit()
        }
        val intent = Intent(context, MainActivity::class.java)
        // A missing or unknown value adds no extra, and the default first screen shows.
        when (System.getProperty("extra")) {
            "EXTRA_OPEN_CALENDAR" -> intent.putExtra(EXTRA_OPEN_CALENDAR, true)
            "EXTRA_OPEN_WEATHER" -> intent.putExtra(EXTRA_OPEN_WEATHER, true)
        }
        ActivityScenario.launch<MainActivity>(intent).use { scenario ->
            compose.waitForIdle()
            // The unmerged tree lists texts that would otherwise be folded into a parent node;
            // each node holds a list of texts, hence flatMap.
            compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
                .fetchSemanticsNodes()
                .flatMap { it.config[SemanticsProperties.Text] }
                .forEach { println("screen: $it") }
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                // The size is taken after waitForIdle, so the view has been laid out.
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                // The path is relative to the working directory, which is the project root under
                // the Maven command; the target folder must already exist.
                File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
        }
        println("screenshot: target/screen.png")
    }
}
