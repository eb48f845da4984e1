package de.bellevan.nocturn.calendar

import de.bellevan.nocturn.contacts.ContactBirthday
import java.time.LocalDate
import kotlinx.coroutines.flow.FlowCollector

suspend fun CalendarMonthViewModel.emitBirthdayEntries(
    collector: FlowCollector<List<Pair<LocalDate, ContactBirthday>>>,
    fromEpochDay: Long,
    toEpochDay: Long,
) {
    // Emits one list for the whole range, with the bounds passed through as epoch days.
    collector.emit(contactBirthdayRepository.birthdaysInRange(fromEpochDay, toEpochDay))
}
