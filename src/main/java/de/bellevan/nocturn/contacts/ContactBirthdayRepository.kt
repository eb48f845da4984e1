/*
 * Reads every birthday event row from the contacts Data table and turns each START_DATE string
 * into a month, day and optional year. Each call to birthdaysInRange queries the provider again
 * through loadBirthdays, so nothing is cached between calls. That birthday list is then spread
 * over each calendar year the requested range touches, keeping only the dates inside the range.
 * Missing permission, blank names and unparseable dates all lead to rows being skipped rather than
 * errors.
 */
package de.bellevan.nocturn.contacts

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.provider.ContactsContract
import androidx.core.content.ContextCompat
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.LocalDate
import java.time.Year
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Reads contact birthdays with READ_CONTACTS. The permission is never requested here - callers
 * must check [hasPermission]; without it every lookup returns an empty list.
 */
@Singleton
class ContactBirthdayRepository @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    fun hasPermission(): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) ==
            PackageManager.PERMISSION_GRANTED

    /**
     * All contacts that have a birthday entry, one row per contact, read from the Data table.
     */
    private fun loadBirthdays(): List<ContactBirthday> {
        if (!hasPermission()) return emptyList()
        val proj = arrayOf(
            ContactsContract.Data.CONTACT_ID,
            ContactsContract.Data.DISPLAY_NAME,
            ContactsContract.Data.PHOTO_URI,
            ContactsContract.CommonDataKinds.Event.START_DATE,
        )
        // The values are bound through selection arguments, so only birthday-type event rows come
        // back.
        val sel = "${ContactsContract.Data.MIMETYPE} = ? AND " +
            "${ContactsContract.CommonDataKinds.Event.TYPE} = ?"
        val args = arrayOf(
            ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE,
            ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY.toString(),
        )
        val out = mutableListOf<ContactBirthday>()
        // Contacts can have multiple birthday rows; only the first row per contact is considered.
        val seen = HashSet<Long>()
        context.contentResolver.query(ContactsContract.Data.CONTENT_URI, proj, sel, args, null)?.use { c ->
            val ci = c.getColumnIndexOrThrow(ContactsContract.Data.CONTACT_ID)
            val ni = c.getColumnIndexOrThrow(ContactsContract.Data.DISPLAY_NAME)
            val pi = c.getColumnIndexOrThrow(ContactsContract.Data.PHOTO_URI)
            val di = c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Event.START_DATE)
            while (c.moveToNext()) {
                val id = c.getLong(ci)
                // The id is marked as seen before the name and date checks, so a contact whose
                // first row fails those checks is dropped even if a later row would pass.
                if (!seen.add(id)) continue
                val name = c.getString(ni)
                if (name.isNullOrBlank()) continue
                val raw = c.getString(di) ?: continue
                val parsed = parseBirthday(raw) ?: continue
                out += ContactBirthday(id, name, c.getString(pi), parsed.month, parsed.day, parsed.year)
            }
        }
        return out
    }

    /** Every birthday occurrence that falls within the given inclusive epoch-day range. */
    fun birthdaysInRange(fromEpochDay: Long, toEpochDay: Long): List<Pair<LocalDate, ContactBirthday>> {
        val all = loadBirthdays()
        if (all.isEmpty()) return emptyList()
        val from = LocalDate.ofEpochDay(fromEpochDay)
        val to = LocalDate.ofEpochDay(toEpochDay)
        val out = mutableListOf<Pair<LocalDate, ContactBirthday>>()
        // A range from 2023-12-20 to 2024-01-10 loops over 2023 and 2024. A Jan 5 birthday yields
        // 2023-01-05, which is dropped as before the range, and 2024-01-05, which is kept. Results
        // come out grouped by year and then in query order, not sorted by date.
        for (year in from.year..to.year) {
            for (b in all) {
                val date = dateInYear(b, year) ?: continue
                if (!date.isBefore(from) && !date.isAfter(to)) out += date to b
            }
        }
        return out
    }

    /** Parses START_DATE values: yyyy-MM-dd, or --MM-dd when the year is unknown. */
    private fun parseBirthday(raw: String): ParsedBirthday? {
        val value = raw.trim()
        // A failed toInt throws NumberFormatException, which runCatching turns into null. The
        // inner return null exits parseBirthday directly. For example, "--03-15" gives month 3,
        // day 15 and no year, while "1990-03-15" gives 3, 15 and 1990.
        return runCatching {
            when {
                value.startsWith("--") -> {
                    val parts = value.removePrefix("--").split("-")
                    if (parts.size < 2) return null
                    ParsedBirthday(parts[0].toInt(), parts[1].toInt(), null)
                }
                else -> {
                    val parts = value.split("-")
                    if (parts.size < 3) return null
                    ParsedBirthday(parts[1].toInt(), parts[2].toInt(), parts[0].toInt())
                }
            }
        }.getOrNull()?.takeIf { it.month in 1..12 && it.day in 1..31 }
    }

    /**
     * LocalDate.of throws for impossible dates such as April 31, and runCatching maps that to null
     * so the birthday is skipped for that year.
     */
    private fun dateInYear(b: ContactBirthday, year: Int): LocalDate? = runCatching {
        // Feb 29 in non-leap years falls on Feb 28.
        if (b.month == 2 && b.day == 29 && !Year.isLeap(year.toLong())) LocalDate.of(year, 2, 28)
        else LocalDate.of(year, b.month, b.day)
    }.getOrNull()

    private data class ParsedBirthday(val month: Int, val day: Int, val year: Int?)
}
