/*
 * Draws calendar months onto white ARGB_8888 bitmaps for export. It can draw one large month with
 * entry labels, or tile several small months on one sheet. Both public functions derive every
 * position and text size as fractions of the requested pixel size. They hand each month to
 * drawMonthGrid and finish with drawLegend, which covers the whole entriesByDay map. drawMonthGrid
 * lays days out in a Monday-first 7×6 grid, puts a filled circle behind public-holiday numbers and
 * adds coloured dots per entry. drawLegend lists distinct label and colour pairs, wraps them
 * across lines and ends with a count of the entries left out. Every call builds its own bitmap and
 * paints, so no mutable state is shared between calls.
 */
package de.bellevan.nocturn.export

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import de.bellevan.nocturn.calendar.PUBLIC_HOLIDAY_COLOR_ARGB
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.TextStyle
import java.util.Locale

/**
 * Rendert Monatsansichten als Bitmap (Monatsraster Mo–So).
 *
 * Farben kommen als fertige [ExportDayEntry]-Einträge aus dem Aufrufer.
 */
object CalendarPageRenderer {

    /**
     * The order follows ISO day-of-week values minus one, which drawMonthGrid uses as the column
     * index, so column 0 is Monday.
     */
    private val WEEKDAY_HEADERS = listOf("Mo", "Di", "Mi", "Do", "Fr", "Sa", "So")

    /** Maximale Legendeneinträge, bevor ein „+N weitere"-Hinweis erscheint. */
    private const val MAX_LEGEND_ENTRIES = 24

    /**
     * Rendert eine größere Monatskachel einschließlich Legende.
     *
     * @param entriesByDay Export-Einträge pro Datum.
     */
    fun renderMonthPage(
        month: YearMonth,
        entriesByDay: Map<LocalDate, List<ExportDayEntry>>,
        widthPx: Int,
        heightPx: Int,
    ): Bitmap {
        val bitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = Color.BLACK
        // Sizes scale with the bitmap; for example heightPx 2000 gives 64 px title text drawn at
        // baseline y 120.
        paint.textSize = heightPx * 0.032f
        paint.isFakeBoldText = true
        // The first letter of the month name is upper-cased and the year is appended.
        val title = month.month.getDisplayName(TextStyle.FULL, Locale.GERMAN)
            .replaceFirstChar { it.uppercase() } + " ${month.year}"
        canvas.drawText(title, widthPx * 0.04f, heightPx * 0.06f, paint)

        // The grid spans 10% to 92% of the height, leaving a title band above it and a legend band
        // starting at 93% below it.
        val gridTop = heightPx * 0.10f
        val gridBottom = heightPx * 0.92f
        val gridLeft = widthPx * 0.04f
        val gridRight = widthPx * 0.96f

        // Passing a positive label size and three lines makes the grid print entry labels under
        // the dots, which the overview page switches off.
        drawMonthGrid(
            canvas = canvas,
            month = month,
            entriesByDay = entriesByDay,
            bounds = RectF(gridLeft, gridTop, gridRight, gridBottom),
            headerTextSize = heightPx * 0.018f,
            dayNumberTextSize = heightPx * 0.020f,
            labelTextSize = heightPx * 0.012f,
            maxLabelLines = 3,
        )

        drawLegend(
            canvas = canvas,
            entriesByDay = entriesByDay,
            left = gridLeft,
            top = heightPx * 0.93f,
            right = gridRight,
            textSize = heightPx * 0.012f,
        )

        return bitmap
    }

    /**
     * Mehrere Monate kompakt auf einem Blatt.
     */
    fun renderOverviewPage(
        months: List<YearMonth>,
        entriesByDay: Map<LocalDate, List<ExportDayEntry>>,
        widthPx: Int,
        heightPx: Int,
    ): Bitmap {
        val bitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)

        // An empty list returns a blank white page with no legend.
        if (months.isEmpty()) return bitmap

        // There are ceil(sqrt(n)) columns and as many rows as needed to hold n months. For
        // example, 12 months give 4 columns and 3 rows, and 5 months give 3 columns and 2 rows
        // with one slot left empty.
        val cols = kotlin.math.ceil(kotlin.math.sqrt(months.size.toDouble())).toInt().coerceAtLeast(1)
        val rows = kotlin.math.ceil(months.size.toDouble() / cols).toInt().coerceAtLeast(1)

        val cellWidth = widthPx / cols.toFloat()
        // Only 95% of the height is shared among the rows, and the legend starts below that at
        // 96%.
        val cellHeight = (heightPx * 0.95f) / rows.toFloat()

        // Months fill the sheet row by row in list order; with 4 columns, index 5 lands in column
        // 1, row 1.
        months.forEachIndexed { index, month ->
            val col = index % cols
            val row = index / cols
            val cellRect = RectF(
                col * cellWidth + cellWidth * 0.02f,
                row * cellHeight + cellWidth * 0.02f,
                (col + 1) * cellWidth - cellWidth * 0.02f,
                (row + 1) * cellHeight - cellWidth * 0.02f,
            )
            val titlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
            titlePaint.color = Color.BLACK
            titlePaint.textSize = cellHeight * 0.07f
            titlePaint.isFakeBoldText = true
            val title = month.month.getDisplayName(TextStyle.SHORT, Locale.GERMAN)
                .replaceFirstChar { it.uppercase() } + " ${month.year}"
            canvas.drawText(title, cellRect.left, cellRect.top + cellHeight * 0.06f, titlePaint)

            // A label size of zero and zero lines disable label text, so compact cells show only
            // day numbers, holiday circles and dots.
            drawMonthGrid(
                canvas = canvas,
                month = month,
                entriesByDay = entriesByDay,
                bounds = RectF(
                    cellRect.left,
                    cellRect.top + cellHeight * 0.10f,
                    cellRect.right,
                    cellRect.bottom,
                ),
                headerTextSize = cellHeight * 0.03f,
                dayNumberTextSize = cellHeight * 0.032f,
                labelTextSize = 0f,
                maxLabelLines = 0,
            )
        }

        // The legend lists entries from every day in the map, including days outside the months
        // drawn.
        drawLegend(
            canvas = canvas,
            entriesByDay = entriesByDay,
            left = widthPx * 0.04f,
            top = heightPx * 0.95f + heightPx * 0.01f,
            right = widthPx * 0.96f,
            textSize = heightPx * 0.014f,
        )

        return bitmap
    }

    private fun drawMonthGrid(
        canvas: Canvas,
        month: YearMonth,
        entriesByDay: Map<LocalDate, List<ExportDayEntry>>,
        bounds: RectF,
        headerTextSize: Float,
        dayNumberTextSize: Float,
        labelTextSize: Float,
        maxLabelLines: Int,
    ) {
        val headerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.DKGRAY
            textSize = headerTextSize
            textAlign = Paint.Align.CENTER
        }
        val cellStroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.LTGRAY
            strokeWidth = 1f
            style = Paint.Style.STROKE
        }
        val dayNumberPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            textSize = dayNumberTextSize
        }
        val dayNumberHolidayPaint = Paint(dayNumberPaint).apply {
            color = Color.WHITE
        }
        val holidayBackgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = PUBLIC_HOLIDAY_COLOR_ARGB
        }
        val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.DKGRAY
            textSize = labelTextSize
        }

        // The header row is 1.6 times the header text size. Six rows are always reserved because a
        // 31-day month starting on Sunday reaches cell index 36, which is in row 5.
        val headerHeight = headerTextSize * 1.6f
        val gridTop = bounds.top + headerHeight
        val cellWidth = bounds.width() / 7f
        val cellHeight = (bounds.bottom - gridTop) / 6f

        WEEKDAY_HEADERS.forEachIndexed { i, label ->
            val cx = bounds.left + cellWidth * i + cellWidth / 2f
            canvas.drawText(label, cx, bounds.top + headerHeight * 0.7f, headerPaint)
        }

        val firstDay = month.atDay(1)
        // DayOfWeek.value runs from 1 for Monday to 7 for Sunday, so the offset is the number of
        // blank cells before day 1. For example, a month starting on Wednesday gets offset 2, and
        // day 6 (cell index 7) opens row 1.
        val startOffset = firstDay.dayOfWeek.value - 1 // Mo = 0
        val daysInMonth = month.lengthOfMonth()

        for (day in 0 until daysInMonth) {
            val date = firstDay.plusDays(day.toLong())
            val cellIndex = startOffset + day
            val col = cellIndex % 7
            val row = cellIndex / 7
            val left = bounds.left + col * cellWidth
            val top = gridTop + row * cellHeight
            val right = left + cellWidth
            val bottom = top + cellHeight

            // Only cells holding days of this month get an outline; the blank leading and trailing
            // cells stay unframed.
            canvas.drawRect(left, top, right, bottom, cellStroke)

            val entries = entriesByDay[date].orEmpty()
            // A single holiday entry is enough to mark the whole day.
            val publicHoliday = entries.any { it.isPublicHoliday }

            val cornerCircleRadius = minOf(cellWidth, cellHeight) * 0.18f
            val cornerCenterX = left + cellWidth * 0.18f
            val cornerCenterY = top + cellHeight * 0.22f

            // The circle is drawn before the number so the white holiday digits appear on top of
            // it.
            if (publicHoliday) {
                canvas.drawCircle(
                    cornerCenterX,
                    cornerCenterY,
                    cornerCircleRadius,
                    holidayBackgroundPaint,
                )
            }

            // The baseline is shifted left and down by half the circle radius, which roughly
            // centres short day numbers inside the circle.
            canvas.drawText(
                date.dayOfMonth.toString(),
                cornerCenterX - cornerCircleRadius * 0.5f,
                cornerCenterY + cornerCircleRadius * 0.5f,
                if (publicHoliday) dayNumberHolidayPaint else dayNumberPaint,
            )

            if (entries.isNotEmpty()) {
                var dotX = left + cellWidth * 0.40f
                val dotY = cornerCenterY
                val dotRadius = minOf(cellWidth, cellHeight) * 0.045f
                // At most four dots are drawn, spaced three radii apart and starting at 40% of the
                // cell width on the day number's height. Any further entries get no dot.
                entries.take(4).forEach { entry ->
                    dotPaint.color = entry.colorArgb
                    canvas.drawCircle(dotX, dotY, dotRadius, dotPaint)
                    dotX += dotRadius * 3f
                }

                if (maxLabelLines > 0 && labelTextSize > 0f) {
                    entries.take(maxLabelLines).forEachIndexed { idx, entry ->
                        canvas.drawText(
                            truncate(entry.label, 16),
                            left + cellWidth * 0.08f,
                            top + cellHeight * 0.48f + idx * labelTextSize * 1.3f,
                            labelPaint,
                        )
                    }
                }
            }
        }
    }

    private fun drawLegend(
        canvas: Canvas,
        entriesByDay: Map<LocalDate, List<ExportDayEntry>>,
        left: Float,
        top: Float,
        right: Float,
        textSize: Float,
    ) {
        // Two entries merge into one legend item only when both label and colour match, so one
        // label with two colours appears twice. Items are then ordered alphabetically by label.
        val uniqueEntries = entriesByDay.values
            .flatten()
            .distinctBy { it.label to it.colorArgb }
            .sortedBy { it.label }
        if (uniqueEntries.isEmpty()) return

        val visible = uniqueEntries.take(MAX_LEGEND_ENTRIES)
        val swatchRadius = textSize * 0.45f
        val lineHeight = textSize * 1.8f
        val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.DKGRAY
            this.textSize = textSize
        }
        val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG)

        // The hint is measured using the full unique count, whose text is at least as long as any
        // later remainder count.
        val hintWidth = labelPaint.measureText("+${uniqueEntries.size} weitere")
        var shown = 0
        var x = left
        // y is a text baseline, so the first legend line sits one line height below top.
        var y = top + lineHeight
        for (entry in visible) {
            val shortLabel = truncate(entry.label, 24)
            // The item width is the swatch area of three radii, plus the label width, plus a gap
            // of 1.5 text sizes.
            val itemWidth = swatchRadius * 3f + labelPaint.measureText(shortLabel) + textSize * 1.5f
            // Wrap before drawing when the item would cross the right edge; the item then starts
            // at left on the next line. No line is begun below the page's bottom edge.
            if (x + itemWidth > right) {
                if (y + lineHeight > canvas.height) break
                y += lineHeight
                x = left
            }
            // The page's last line keeps room for the "+N weitere" hint after all but the last entry.
            if (y + lineHeight > canvas.height && entry !== uniqueEntries.last() && x + itemWidth + hintWidth > right) break
            dotPaint.color = entry.colorArgb
            canvas.drawCircle(x + swatchRadius, y - textSize * 0.35f, swatchRadius, dotPaint)
            canvas.drawText(shortLabel, x + swatchRadius * 3f, y, labelPaint)
            x += itemWidth
            shown++
        }

        // For example, 30 unique entries show at most 24 items followed by "+6 weitere".
        val remaining = uniqueEntries.size - shown
        // The remaining count includes entries beyond MAX_LEGEND_ENTRIES and entries skipped
        // because the page bottom was reached.
        if (remaining > 0) {
            val overflowText = "+$remaining weitere"
            // If the hint does not fit after the last item, it moves to the start of a new line.
            if (x + labelPaint.measureText(overflowText) > right) {
                y += lineHeight
                x = left
            }
            canvas.drawText(overflowText, x, y, labelPaint)
        }
    }

    /**
     * The result never exceeds maxLength characters; for example, a 20-character label with
     * maxLength 16 keeps 15 characters plus the ellipsis.
     */
    private fun truncate(text: String, maxLength: Int): String =
        if (text.length <= maxLength) text else text.take(maxLength - 1) + "…"
}
