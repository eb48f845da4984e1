/*
 * Models a contact's birthday as a calendar day entry whose label puts a fixed prefix before the
 * contact name.
 */
package de.bellevan.nocturn.calendar

data class BirthdayDayEntry(
    val contactName: String,
    val photoUri: String?,
    val age: Int?,
    override val colorArgb: Int,
) : CalendarDayEntry {
    override val label: String get() = "\uD83C\uDF82 $contactName"
}
