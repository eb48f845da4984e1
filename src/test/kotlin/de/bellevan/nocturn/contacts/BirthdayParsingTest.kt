package de.bellevan.nocturn.contacts

import android.Manifest
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import contactsprovider.ContactsProviderStandIn
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** How START_DATE values of the contacts' birthday events become dates in a range. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BirthdayParsingTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Registering under the contacts authority makes the repository's ContentResolver queries
     * reach these rows.
     */
    private val contacts = Robolectric.setupContentProvider(ContactsProviderStandIn::class.java, "com.android.contacts")
    private val repository = ContactBirthdayRepository(app)
    /**
     * Results become "name date year", and the year prints as null when the stored value has none.
     */
    private fun range(from: LocalDate, to: LocalDate) =
        repository.birthdaysInRange(from.toEpochDay(), to.toEpochDay()).map { (date, b) -> "${b.displayName} $date ${b.year}" }

    @Test
    fun birthdayFormatsAndTheirEdgeCases() {
        contacts.addBirthday(1, "Anna", "1990-12-25")
        contacts.addBirthday(2, "Ben", "--01-02")
        contacts.addBirthday(3, "Cleo", "2000-02-29")
        contacts.addBirthday(4, "Dirk", "1985-12-24T00:00:00Z")
        contacts.addBirthday(5, "Emil", "1985-04-31")
        contacts.addBirthday(6, " ", "1980-12-26")
        contacts.addBirthday(8, "Gero", "bald")
        // A valid 28 December row for contact 8 inside the first range; Gero still does not appear
        // in the expected list.
        contacts.addBirthday(8, "Gero", "1970-12-28")
        // data2 is the event type column. In ContactsContract 1 is the anniversary type and
        // birthdays use 3, so this row is another event type.
        contacts.addRow("contact_id" to 9L, "display_name" to "Hanna", "mimetype" to "vnd.android.cursor.item/contact_event", "data1" to "1999-12-29", "data2" to "1")

        // Without the contacts permission nothing is read.
        assertEquals(emptyList<String>(), range(LocalDate.of(2026, 12, 1), LocalDate.of(2027, 3, 1)))

        // Robolectric denies permissions until they are granted here.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        // A range across New Year walks both years; --MM-dd has no year; a time part, 31 April, a blank
        // name, a bad first row of a contact and other event types are left out.
        assertEquals(listOf("Anna 2026-12-25 1990", "Ben 2027-01-02 null"), range(LocalDate.of(2026, 12, 20), LocalDate.of(2027, 1, 5)))
        // 29 February falls on the 28th in other years.
        assertEquals(listOf("Cleo 2027-02-28 2000"), range(LocalDate.of(2027, 2, 1), LocalDate.of(2027, 3, 31)))
        // 2028 is a leap year, so the real day is kept.
        assertEquals(listOf("Cleo 2028-02-29 2000"), range(LocalDate.of(2028, 2, 1), LocalDate.of(2028, 3, 31)))
    }
}
