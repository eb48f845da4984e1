package de.bellevan.nocturn.calendar

import de.bellevan.nocturn.contacts.ContactBirthday

import java.time.LocalDate

import kotlinx.coroutines.flow.FlowCollector

class BirthdayEntryCollector(
    private val collector: FlowCollector<List<Pair<LocalDate, CalendarDayEntry>>>
) : FlowCollector<List<Pair<LocalDate, ContactBirthday>>> {
    override suspend fun emit(value: List<Pair<LocalDate, ContactBirthday>>) {
        // Age for year 1990 on a 2024 date is 34. It stays null when the year is unknown or the
        // result is zero or negative.
        collector.emit(value.map { (date, birthday) ->
            date to BirthdayDayEntry(
                name = birthday.displayName,
                photoUri = birthday.photoUri,
                age = birthday.year?.let { year -> date.year - year }?.takeIf { age -> age > 0 },
                colorArgb = 0xFF8E24AA.toInt()
            )
        })
    }
}
