/*
 * Runs the timetable photo import from the camera button to the saved rows. A job is opened from
 * the month view's menu, the camera icon is tapped, and TimetableCamera.answer is given the text
 * lines the photo should contain. The test then waits for a recognition result. For the shift job,
 * one row is renamed, another is deleted, and each keep option is checked for whether it leaves
 * saving disabled; the remaining rows are then read back from the shift table. For the student
 * job, the rows become lessons, and a photo with no lines must show the no-text message. The
 * database is opened directly to create both jobs and to read what was saved.
 */
package de.bellevan.nocturn.ocr

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import de.bellevan.nocturn.EXTRA_OPEN_CALENDAR
import de.bellevan.nocturn.MainActivity
import de.bellevan.nocturn.data.db.JobEntity
import de.bellevan.nocturn.di.DatabaseModule
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics mode makes drawing and bitmaps behave as on a device instead of being recorded
 * by shadows.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoImportJobTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()

    /** Job detail's camera icon: the right-most untitled button of the top bar. */
    private fun cameraIcon() {
        // Job detail composes after navigation, so the test waits for the Foto-Import node before
        // clicking it.
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Foto-Import").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Foto-Import").performClick()
    }

    /** Opens the photo import of [job] from the month view's menu and job detail, and takes a photo of [lines]. */
    private fun photoOf(scenario: ActivityScenario<MainActivity>, job: String, lines: List<String>) {
        compose.onNodeWithContentDescription("Mehr").performClick()
        // The overflow menu has one entry per job, shown as "Stundenplan: " followed by the job's
        // name.
        compose.onNodeWithText("Stundenplan: $job").performClick()
        cameraIcon()
        compose.onNodeWithText("Foto aufnehmen").performClick()
        // Lets the click settle before the live activity is handed to TimetableCamera.answer.
        compose.waitForIdle()
        scenario.onActivity { TimetableCamera.answer(it, lines) }
        // Recognition can take long, so the wait allows up to 60 s for either a row count or a
        // no-text message; the caller checks which one appeared.
        compose.waitUntil(60_000) {
            compose.onAllNodes(hasText("Einträge erkannt", substring = true) or hasText("kein Text", substring = true))
                .fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test
    fun photoGivesRowsThatAreSavedAsShiftsAndRotationOrAsLessons() = runBlocking {
        context.getSharedPreferences("nocturn_prefs", Context.MODE_PRIVATE).edit().putBoolean("onboarding_done", true).commit()
        val db = DatabaseModule.provideDatabase(context)
        val shiftJob = db.jobDao().insert(JobEntity(name = "Klinik"))
        val studentJob = db.jobDao().insert(JobEntity(name = "Schule", mode = "STUDENT"))
        TimetableCamera.installModel(context)
        val launch = Intent(context, MainActivity::class.java).putExtra(EXTRA_OPEN_CALENDAR, true)

        ActivityScenario.launch<MainActivity>(launch).use { scenario ->
            photoOf(scenario, "Klinik", listOf("Dienstplan", "Tag 06:00 - 14:00", "Abend 14:00 - 22:00", "Nacht 22:00 - 06:00"))
            // Of the four lines, only the three with a time range become rows.
            compose.onNodeWithText("3 Einträge erkannt").assertExists()
            compose.onNodeWithText("Abend").performClick()
            // The edit dialog has a single editable field, so it is matched by its set-text action
            // alone.
            compose.onNode(hasSetTextAction()).performTextReplacement("Spätdienst")
            compose.onNodeWithText("OK").performClick()
            // Deletes the third row, Nacht, so only Tag and Spätdienst reach the shift table.
            compose.onAllNodesWithContentDescription("Löschen")[2].performClick()
            // Without a date, or without a job to link to once linking is on, no save button saves.
            fun tap(option: String) {
                // The options are inside the first scrollable container, so each is scrolled into
                // view before the tap.
                compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(option, substring = true))
                compose.onNodeWithText(option, substring = true).performClick()
            }
            // Counts the enabled save buttons; a count of zero means every save button is
            // disabled.
            fun saveButtons() = compose.onAllNodes(hasText("Auswahl speichern") and isEnabled()).fetchSemanticsNodes().size
            tap("Behalten bis zu einem Datum")
            assertEquals(0, saveButtons())
            tap("Behalten, bis der laufende Plan endet")
            tap("An einen vorhandenen Job anschließen")
            // Schule is offered as a job to link to, but none is picked, so saving stays disabled.
            compose.onNodeWithText("Schule").assertExists()
            assertEquals(0, saveButtons())
            tap("Nicht behalten")
            // Nicht behalten needs no further input, so the first save button works.
            compose.onAllNodesWithText("Auswahl speichern").onFirst().performClick()
            // Saving returns to job detail; its rotations tab opens the imported rotation in the editor.
            compose.waitUntil(10_000) { compose.onAllNodesWithText("Rotationen").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("Rotationen").performClick()
            // The imported rotation is listed under a name that contains Foto-Import.
            compose.onNodeWithText("Foto-Import", substring = true).performClick()
            compose.waitUntil(15_000) { compose.onAllNodesWithText("Spätdienst", substring = true).fetchSemanticsNodes().isNotEmpty() }
        }
        // The rows are formatted as name, start and minutes: 06:00 to 14:00 is 8 h = 480 min, and
        // Spätdienst also lasts 480.
        assertEquals(listOf("Tag 06:00 480", "Spätdienst 14:00 480"),
            db.shiftDao().observeForJob(shiftJob).first().map { "${it.name} %02d:%02d ${it.durationMinutes}".format(it.startHour, it.startMinute) })

        ActivityScenario.launch<MainActivity>(launch).use { scenario ->
            photoOf(scenario, "Schule", listOf("Mathe 08:00 - 08:45", "Deutsch 08:50 - 09:35"))
            compose.onAllNodesWithText("Auswahl speichern").onFirst().performClick()
            compose.waitUntil(10_000) { compose.onAllNodesWithText("Mathe").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("Deutsch").assertExists()
            compose.onNodeWithContentDescription("Mehr").assertDoesNotExist()

            cameraIcon()
            compose.onNodeWithText("Foto aufnehmen").performClick()
            compose.waitForIdle()
            // An empty line list must produce the no-text message instead of a row count.
            scenario.onActivity { TimetableCamera.answer(it, emptyList()) }
            compose.waitUntil(60_000) { compose.onAllNodesWithText("Auf dem Foto wurde kein Text erkannt.").fetchSemanticsNodes().isNotEmpty() }
        }
        // Both lessons have weekday 0 and last 45 minutes: 08:00 to 08:45 and 08:50 to 09:35.
        assertEquals(listOf("Mathe 0 08:00 45", "Deutsch 0 08:50 45"),
            db.lessonDao().observeForJob(studentJob).first().map { "${it.name} ${it.weekday} %02d:%02d ${it.durationMinutes}".format(it.startHour, it.startMinute) })
        db.close()
    }
}
