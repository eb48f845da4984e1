package de.bellevan.nocturn.calendar

import de.bellevan.nocturn.contacts.ContactBirthday

import java.time.LocalDate

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each birthday list one-to-one. Dates pass through unchanged, so no range filtering happens
 * here.
 */
class BirthdayEntryFlow(
    private val flow: Flow<List<Pair<LocalDate, ContactBirthday>>>
) : Flow<List<Pair<LocalDate, CalendarDayEntry>>> {
    override suspend fun collect(collector: FlowCollector<List<Pair<LocalDate, CalendarDayEntry>>>) {
        flow.collect(BirthdayEntryCollector(collector))
    }
}
