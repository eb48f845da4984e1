/*
 * Checks CalendarPageRenderer pixel by pixel against geometry recomputed in the test. Cell
 * rebuilds the month grid's layout so a test can find where a day's dots and corner mark land,
 * then read those pixels from the rendered Bitmap. All margins, header heights and dot offsets are
 * fractions of the page or cell, so a change to those fractions in the renderer moves the points
 * read here. Native graphics mode makes the Bitmap hold real drawn pixels.
 */
package de.bellevan.nocturn.export

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import java.time.LocalDate
import java.time.YearMonth
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application::class)
class CalendarPageRendererTest {
    private val blue = 0xFF1E88E5.toInt()
    private val red = 0xFFE53935.toInt()

    /** The day's cell in a month grid drawn into [b]: Monday first, six rows under the weekday header. */
    private class Cell(b: RectF, headerTextSize: Float, date: LocalDate) {
        val w = b.width() / 7f
        // Below a header band 1.6 header text sizes tall, six rows share the rest of the height.
        val h = (b.bottom - b.top - headerTextSize * 1.6f) / 6f
        // Counts cells from Monday: the 1st's Monday-based weekday minus 1, plus the day minus 1.
        // In September 2024 the 1st is a Sunday (7), so 1 September is index 6 and the 30th is
        // index 35, column 0 of row 5.
        val index = YearMonth.from(date).atDay(1).dayOfWeek.value - 1 + date.dayOfMonth - 1
        val left = b.left + index % 7 * w
        val top = b.top + headerTextSize * 1.6f + index / 7 * h
        // Dots and the corner point share one line, 22% down the row.
        val cornerY = (top + h * 0.22f).toInt()
        // Dot n starts at 40% of the cell width and steps right by 3 × 0.045 of the cell's smaller
        // side per dot.
        fun dot(n: Int) = Pair((left + w * 0.40f + n * 3 * minOf(w, h) * 0.045f).toInt(), cornerY)
        fun corner() = Pair((left + w * 0.18f - 0.8f * minOf(w, h) * 0.18f).toInt(), cornerY)
    }

    private fun Bitmap.at(p: Pair<Int, Int>) = getPixel(p.first, p.second)

    @Test
    fun monthPageStartsOnMondayUsesASixthRowAndMarksDotsAndPublicHolidays() {
        // September 2024 starts on a Sunday (last column) and its 30th falls into the sixth row.
        val sep1 = LocalDate.of(2024, 9, 1)
        val sep30 = LocalDate.of(2024, 9, 30)
        val entries = mapOf(
            sep1 to listOf(ExportDayEntry("Früh", blue), ExportDayEntry("Arzt", Color.GREEN)),
            sep30 to listOf(ExportDayEntry("Feiertag", red, isPublicHoliday = true)),
        )
        val page = CalendarPageRenderer.renderMonthPage(YearMonth.of(2024, 9), entries, 700, 990)
        // The grid box spans 4% to 96% of the width and 10% to 92% of the height; the header text
        // size is 1.8% of the height.
        val bounds = RectF(700 * 0.04f, 990 * 0.10f, 700 * 0.96f, 990 * 0.92f)
        val first = Cell(bounds, 990 * 0.018f, sep1)
        val last = Cell(bounds, 990 * 0.018f, sep30)
        assertEquals(listOf(6, 0), listOf(first.index % 7, first.index / 7))
        // 1 September's entries give a blue dot, then a green one, and its corner point stays
        // white with no public holiday that day.
        assertEquals(listOf(blue, Color.GREEN, Color.WHITE), listOf(page.at(first.dot(0)), page.at(first.dot(1)), page.at(first.corner())))
        // A public holiday entry gives both a dot and the corner mark in its colour.
        assertEquals(listOf(red, red), listOf(page.at(last.dot(0)), page.at(last.corner())))
    }

    @Test
    fun overviewPutsMonthsIntoANearSquareGrid() {
        // Five months give three columns and two rows; May is the second cell of the second row.
        val months = (1..5).map { YearMonth.of(2025, it) }
        val may15 = LocalDate.of(2025, 5, 15)
        val page = CalendarPageRenderer.renderOverviewPage(months, mapOf(may15 to listOf(ExportDayEntry("Spät", blue))), 900, 1000)
        // Five months give three columns of 300 px. The rows share 95% of the height, 475 px each.
        val cw = 900 / 3f
        val ch = 1000 * 0.95f / 2f
        // May is month index 4, so column 1 and row 1. Each cell is inset by 2% of the column
        // width on every side, the vertical sides included.
        val cell = RectF(cw + cw * 0.02f, ch + cw * 0.02f, 2 * cw - cw * 0.02f, 2 * ch - cw * 0.02f)
        // The month's grid starts 10% of a row height below the cell top, and its header text size
        // is 3% of the row height.
        val day = Cell(RectF(cell.left, cell.top + ch * 0.10f, cell.right, cell.bottom), ch * 0.03f, may15)
        assertEquals(blue, page.at(day.dot(0)))
        // 16 May has no entry, so its first dot position stays white.
        assertEquals(Color.WHITE, page.at(Cell(RectF(cell.left, cell.top + ch * 0.10f, cell.right, cell.bottom), ch * 0.03f, may15.plusDays(1)).dot(0)))
    }

    @Test
    fun overviewLegendStopsAtThePageEdgeAndKeepsRoomForTheHint() {
        // On a 900 × 1000 overview one legend line fits; what doesn't fit beside the "+N weitere" hint is left to it.
        val colors = (0 until 30).map { Color.rgb(8 * it, 40, 200) }
        val entries = mapOf(LocalDate.of(2025, 1, 6) to colors.mapIndexed { i, c -> ExportDayEntry("Dienst %02d".format(i), c) })
        val page = CalendarPageRenderer.renderOverviewPage(listOf(YearMonth.of(2025, 1)), entries, 900, 1000)
        // The legend text size is 1.4% of the page height, 14 px here.
        val paint = Paint().apply { textSize = 1000 * 0.014f }
        // One legend item is a swatch 3 × 0.45 text sizes wide, then the label, then a gap of 1.5
        // text sizes.
        val item = paint.textSize * 0.45f * 3f + paint.measureText("Dienst 00") + paint.textSize * 1.5f
        // The number of items that fit into 92% of the width once the hint's width is taken off,
        // rounded down.
        val fits = ((900 * 0.92f - paint.measureText("+30 weitere")) / item).toInt()
        // Rows 960 to 999 lie below the 950 px grid area, so only legend pixels are collected.
        val legend = (960 until 1000).flatMap { y -> (0 until 900).map { page.getPixel(it, y) } }.toSet()
        // take and filter both keep order, so exactly the first fits colours must appear, and none
        // of the later ones.
        assertEquals(colors.take(fits), colors.filter { it in legend })
    }
}
