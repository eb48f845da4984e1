/*
 * Writes one month of calendar entries to an iCalendar file in the app cache and hands a content
 * URI for it to the view model. execute builds the text, empties the share folder, writes the
 * file, then publishes the URI.
 */
package de.bellevan.nocturn.calendar

import androidx.core.content.FileProvider

import java.io.File
import java.time.LocalDate
import java.time.YearMonth

internal class ShareMonthAction(
    private val month: YearMonth,
    private val entries: Map<LocalDate, List<CalendarDayEntry>>,
    private val model: CalendarMonthViewModel
) {
    internal fun execute() {
        val ics = CalendarShareExporter.buildIcs(month, entries)
        // Clear previously shared exports before writing the new one
        val directory = File(model.context.cacheDir, "calendar_share").apply { mkdirs(); listFiles()?.forEach(File::delete) }
        val file = File(directory, "NocTurn_Kalender_$month.ics").apply { writeText(ics) }
        // getUriForFile throws IllegalArgumentException when no provider with this authority
        // covers the file's folder.
        model._shareFileUri.value = FileProvider.getUriForFile(model.context, "${model.context.packageName}.fileprovider", file)
    }
}
