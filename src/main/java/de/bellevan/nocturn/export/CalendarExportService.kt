/*
 * Turns the calendar entries of a date range into export files. `export` first loads the entries
 * keyed by day and expands the range into whole calendar months. It then empties a cache subfolder
 * and hands the months to `exportPdf` or `exportImages`. Both render pages with
 * `CalendarPageRenderer`, either as one overview page or as one page per month. The PDF path
 * collects every page into one file, while the image path writes one file per page.
 */
package de.bellevan.nocturn.export

import android.content.Context
import android.graphics.Bitmap
import android.graphics.pdf.PdfDocument
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileOutputStream
import java.time.LocalDate
import java.time.YearMonth
import javax.inject.Inject

/**
 * 210 mm is about 8.27 in, and 8.27 × 150 ≈ 1240 px; 297 mm gives about 1754 px.
 */
private const val PAGE_WIDTH_PX = 1240   // A4 bei 150 DPI
private const val PAGE_HEIGHT_PX = 1754  // A4 bei 150 DPI
/**
 * Erzeugt die eigentlichen Export-Dateien (PDF/Bilder).
 *
 * Alle Dateien werden in einen dedizierten Cache-Unterordner geschrieben, der anfangs
 * geleert wird.
 */
class CalendarExportService @Inject constructor(
    @ApplicationContext private val context: Context,
    private val exportRepository: CalendarExportRepository,
) {

    suspend fun export(
        startDate: LocalDate,
        endDate: LocalDate,
        layout: ExportLayout,
        format: ExportFormat,
    ): List<File> {
        // The range is passed as epoch days, and the result is keyed by `LocalDate` for the
        // renderer to look up.
        val entriesByDay = exportRepository.getEntriesForRange(
            startDate.toEpochDay(),
            endDate.toEpochDay(),
        )
        val months = monthsBetween(startDate, endDate)
        val outputDir = File(context.cacheDir, "calendar_export").apply {
            mkdirs()
            // Any files left by an earlier export are deleted here, so files returned by a
            // previous call no longer exist afterwards.
            listFiles()?.forEach { it.delete() }
        }

        // Zeitraum-Teil des Dateinamens, z. B. "2024-01-01_2024-02-01"
        val rangeLabel = "${startDate}_${endDate}"

        return when (format) {
            ExportFormat.PDF -> listOf(exportPdf(months, entriesByDay, layout, outputDir, rangeLabel))
            ExportFormat.JPG, ExportFormat.PNG -> exportImages(months, entriesByDay, layout, outputDir, rangeLabel, format)
        }
    }

    private fun exportPdf(
        months: List<YearMonth>,
        entriesByDay: Map<LocalDate, List<ExportDayEntry>>,
        layout: ExportLayout,
        outputDir: File,
        rangeLabel: String,
    ): File {
        val document = PdfDocument()
        val bitmaps = when (layout) {
            ExportLayout.ONE_PAGE_TOTAL -> listOf(CalendarPageRenderer.renderOverviewPage(months, entriesByDay, PAGE_WIDTH_PX, PAGE_HEIGHT_PX))
            ExportLayout.ONE_PAGE_PER_MONTH -> months.map { CalendarPageRenderer.renderMonthPage(it, entriesByDay, PAGE_WIDTH_PX, PAGE_HEIGHT_PX) }
        }
        bitmaps.forEachIndexed { index, bitmap ->
            val pageInfo = PdfDocument.PageInfo.Builder(PAGE_WIDTH_PX, PAGE_HEIGHT_PX, index + 1).create()
            val page = document.startPage(pageInfo)
            page.canvas.drawBitmap(bitmap, 0f, 0f, null)
            document.finishPage(page)
            // Each bitmap is recycled as soon as its page is finished and is not touched again.
            bitmap.recycle()
        }
        val file = File(outputDir, "NocTurn_Kalender_$rangeLabel.pdf")
        FileOutputStream(file).use { document.writeTo(it) }
        // The document is closed only after `writeTo` has finished, because its pages are needed
        // for writing.
        document.close()
        return file
    }

    private fun exportImages(
        months: List<YearMonth>,
        entriesByDay: Map<LocalDate, List<ExportDayEntry>>,
        layout: ExportLayout,
        outputDir: File,
        rangeLabel: String,
        format: ExportFormat,
    ): List<File> {
        val compressFormat = if (format == ExportFormat.PNG) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
        // PNG compression is lossless; the quality value of 90 only affects JPEG output.
        val quality = if (format == ExportFormat.PNG) 100 else 90

        return when (layout) {
            ExportLayout.ONE_PAGE_TOTAL -> {
                val bitmap = CalendarPageRenderer.renderOverviewPage(months, entriesByDay, PAGE_WIDTH_PX, PAGE_HEIGHT_PX)
                val file = File(outputDir, "NocTurn_Kalender_$rangeLabel.${format.extension}")
                FileOutputStream(file).use { bitmap.compress(compressFormat, quality, it) }
                bitmap.recycle()
                listOf(file)
            }
            ExportLayout.ONE_PAGE_PER_MONTH -> months.map { month ->
                val bitmap = CalendarPageRenderer.renderMonthPage(month, entriesByDay, PAGE_WIDTH_PX, PAGE_HEIGHT_PX)
                // The template is filled in first and `%02d` is then padded, so March 2024 as PNG
                // becomes "NocTurn_Kalender_2024_03.png".
                val file = File(outputDir, "NocTurn_Kalender_${month.year}_%02d.${format.extension}".format(month.monthValue))
                FileOutputStream(file).use { bitmap.compress(compressFormat, quality, it) }
                bitmap.recycle()
                file
            }
        }
    }

    /**
     * Includes both end months, so 2024-01-15 to 2024-03-02 gives Jan, Feb and Mar. If the start
     * is after the end, the list is empty.
     */
    private fun monthsBetween(startDate: LocalDate, endDate: LocalDate): List<YearMonth> {
        val result = mutableListOf<YearMonth>()
        var current = YearMonth.from(startDate)
        val last = YearMonth.from(endDate)
        while (!current.isAfter(last)) {
            result.add(current)
            current = current.plusMonths(1)
        }
        return result
    }
}
