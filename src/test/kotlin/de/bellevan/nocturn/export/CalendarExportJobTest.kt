/*
 * Runs the calendar export end to end through MainActivity. It seeds a shift, an appointment and
 * holidays, opens the export dialog from the month view, picks a two-month range, and exports in
 * every layout and format. Each export is caught as the share chooser the activity starts. The
 * inner send intent gives the MIME type and content URIs, whose files are read back from the cache
 * folder. PDFs are rasterised with PDFBox and images decoded, so page count, page size and drawn
 * colours can be checked on pixels.
 */
package de.bellevan.nocturn.export

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import de.bellevan.nocturn.EXTRA_OPEN_CALENDAR
import de.bellevan.nocturn.MainActivity
import de.bellevan.nocturn.data.db.AppointmentEntity
import de.bellevan.nocturn.data.db.CalendarEntryEntity
import de.bellevan.nocturn.data.db.HolidayEntity
import de.bellevan.nocturn.data.db.HolidaySettingsEntity
import de.bellevan.nocturn.data.db.JobEntity
import de.bellevan.nocturn.data.db.ShiftEntity
import de.bellevan.nocturn.di.DatabaseModule
import java.awt.image.BufferedImage
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.Loader
import org.apache.pdfbox.rendering.PDFRenderer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import pdfdocument.PdfDocumentStandIn

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [PdfDocumentStandIn::class])
class CalendarExportJobTest {
    /**
     * An empty rule, because ActivityScenario launches the activity instead of the rule.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Day 10 of the month two months ahead. The seeded items sit on days 10 to 15, so all of them
     * land on the range's first month.
     */
    private val start = LocalDate.now().plusMonths(2).withDayOfMonth(10)
    private val shiftColor = 0xFF8E24AA.toInt()
    private val appointmentColor = 0xFF00ACC1.toInt()

    /**
     * Opens the date field whose label contains the button text, switches the picker to typing,
     * enters the date as digits in month, day, year order and confirms.
     */
    private fun pick(button: String, date: LocalDate) {
        compose.onNodeWithText(button, substring = true).performClick()
        compose.onNodeWithContentDescription("Switch to text input mode").performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement(date.format(DateTimeFormatter.ofPattern("MMddyyyy")))
        compose.onNodeWithText("OK").performClick()
    }

    private fun seed() = runBlocking {
        val db = DatabaseModule.provideDatabase(context)
        val job = db.jobDao().insert(JobEntity(name = "Klinik"))
        val shift = db.shiftDao().insert(ShiftEntity(jobId = job, name = "Früh", colorArgb = shiftColor, startHour = 6, startMinute = 0, durationMinutes = 480))
        // A single calendar entry puts the shift on the start day.
        db.calendarEntryDao().insertAll(listOf(CalendarEntryEntity(jobId = job, rotationId = 0, dateEpochDay = start.toEpochDay(), shiftId = shift)))
        val day = start.plusDays(1).toEpochDay()
        db.appointmentDao().insert(AppointmentEntity(title = "Arzt", location = "", description = "", startEpochMillis = 0, endEpochMillis = 0,
            startEpochDay = day, endEpochDay = day, allDay = true, colorArgb = appointmentColor))
        // Both holiday kinds are switched on for the subdivision the holidays are stored under.
        db.holidaySettingsDao().insert(HolidaySettingsEntity(subdivisionCode = "DE-NW", subdivisionLabel = "NRW", showPublicHolidays = true, showSchoolHolidays = true))
        // Every year of the range holds holidays of both kinds, so none is downloaded.
        val holidays = setOf(start.year, start.plusMonths(1).year).flatMap { year ->
            listOf(HolidayEntity(subdivisionCode = "DE-NW", type = "PUBLIC", name = "Neujahr", startEpochDay = LocalDate.of(year, 1, 1).toEpochDay(), endEpochDay = LocalDate.of(year, 1, 1).toEpochDay()),
                HolidayEntity(subdivisionCode = "DE-NW", type = "SCHOOL", name = "Sommerferien", startEpochDay = LocalDate.of(year, 7, 1).toEpochDay(), endEpochDay = LocalDate.of(year, 8, 1).toEpochDay()))
        } + HolidayEntity(subdivisionCode = "DE-NW", type = "PUBLIC", name = "Feiertag", startEpochDay = start.plusDays(2).toEpochDay(), endEpochDay = start.plusDays(2).toEpochDay()) +
            HolidayEntity(subdivisionCode = "DE-NW", type = "SCHOOL", name = "Ferien", startEpochDay = start.plusDays(3).toEpochDay(), endEpochDay = start.plusDays(5).toEpochDay())
        // setOf drops the repeat when both months share a year. The extra public holiday is on
        // start + 2 and the school holidays run from start + 3 to start + 5.
        db.holidayDao().insertAll(holidays)
        // The seeding handle is closed before the activity is launched.
        db.close()
    }

    /** Exports with the chosen layout and format and returns the streams handed to the share sheet. */
    private fun export(scenario: ActivityScenario<MainActivity>, layout: String, format: String): Pair<String, List<Uri>> {
        // Layout and format are chosen by their labels before the export button is pressed.
        compose.onNodeWithText(layout).performClick()
        compose.onNodeWithText(format).performClick()
        compose.onNodeWithText("Exportieren").performClick()
        var chooser: Intent? = null
        // Polls for up to 30 seconds for the activity's next started intent, the chooser, since
        // the export may finish after the click returns.
        compose.waitUntil(30_000) { scenario.onActivity { chooser = shadowOf(it).nextStartedActivity }; chooser != null }
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        @Suppress("DEPRECATION")
        val send = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The receiving app can read the content URIs only with this grant flag.
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // A single file comes as ACTION_SEND with one stream; any other action is read as a list
        // of streams.
        @Suppress("DEPRECATION")
        val uris = if (send.action == Intent.ACTION_SEND) listOf(send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!)
            else send.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!
        // Every shared file must go through the app's FileProvider authority.
        uris.forEach { assertEquals("content://de.bellevan.nocturn.fileprovider", "${it.scheme}://${it.authority}") }
        return send.type!! to uris
    }

    /** The shared file in the cache folder (Robolectric's content streams need java.io opened to it). */
    private fun bytes(uri: Uri) = File(context.cacheDir, uri.path!!).readBytes()

    @Test
    fun monthViewExportsTwoMonthsInEachLayoutAndFormatAndSharesTheFiles() {
        // commit writes the flag synchronously, so it is stored before MainActivity starts.
        context.getSharedPreferences("nocturn_prefs", Context.MODE_PRIVATE).edit().putBoolean("onboarding_done", true).commit()
        seed()
        ActivityScenario.launch<MainActivity>(Intent(context, MainActivity::class.java).putExtra(EXTRA_OPEN_CALENDAR, true)).use { scenario ->
            compose.onNodeWithContentDescription("Mehr").performClick()
            // "Mehr" opens a menu whose "Exportieren" entry opens the dialog; the same label
            // inside the dialog later starts the export.
            compose.onNodeWithText("Exportieren").performClick()
            // A start after the end moves the end along.
            pick("Von ", start)
            compose.onNodeWithText("Bis ${start.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))}").assertExists()
            // An end one month after the start makes the range cover two calendar months.
            pick("Bis ", start.plusMonths(1))

            // Two months give two pages in the per-month layout and one page in the overview.
            for ((layout, pages) in listOf("Eine Seite je Monat" to 2, "Alles auf einer Seite" to 1)) {
                for ((format, mime) in listOf("PDF" to "application/pdf", "JPG" to "image/jpeg", "PNG" to "image/png")) {
                    val (type, shared) = export(scenario, layout, format)
                    assertEquals(mime, type)
                    // The PDF holds a page a month (or the overview page); the images are a file each.
                    val rendered = if (format == "PDF") Loader.loadPDF(bytes(shared.single())).use { pdf ->
                        (0 until pdf.numberOfPages).map { pixels(PDFRenderer(pdf).renderImage(it)) }
                    } else shared.map { uri -> bytes(uri).let { pixels(BitmapFactory.decodeByteArray(it, 0, it.size)) } }
                    assertEquals(pages, rendered.size)
                    // Counts files with this extension in the export folder. After the second
                    // layout only its own file may remain, for example one .png and not three.
                    assertEquals(shared.size, File(context.cacheDir, "calendar_export").list()!!.count { it.endsWith(".${format.lowercase()}") })
                    val (size, page) = rendered.first()
                    // Every page of every format must have this same pixel size.
                    assertEquals(listOf(1240, 1754), size)
                    // The shift, the appointment and both holiday kinds are drawn (JPEG only nearly keeps colours).
                    for (color in listOf(shiftColor, appointmentColor, 0xFFE53935.toInt(), -12345273)) {
                        // Only the first page is checked; with the start on day 10, every seeded
                        // item falls in its month.
                        assertTrue("$format colour %08x".format(color), page.any { near(it, color) })
                    }
                    // The first month page as PNG is also saved under target, where it can be
                    // looked at.
                    if (layout.startsWith("Eine") && format == "PNG") File("target/export-month.png").writeBytes(bytes(shared.first()))
                }
            }
        }
    }

    /**
     * Both overloads return [width, height] together with row-ordered ARGB pixels, so Android and
     * PDFBox pages are checked alike.
     */
    private fun pixels(page: Bitmap) = listOf(page.width, page.height) to
        IntArray(page.width * page.height).also { page.getPixels(it, 0, page.width, 0, 0, page.width, page.height) }

    private fun pixels(page: BufferedImage) = listOf(page.width, page.height) to page.getRGB(0, 0, page.width, page.height, null, 0, page.width)

    /**
     * Compares the blue, green and red bytes and ignores alpha, each within 11. For example
     * 0xFF8E24AA and 0xFF8A28A5 differ by 4, 4 and 5 and count as near.
     */
    private fun near(a: Int, b: Int) = (0..2).all { Math.abs((a shr (it * 8) and 255) - (b shr (it * 8) and 255)) < 12 }
}
