// Stand-in for the device's contacts provider (authority com.android.contacts), which Robolectric
// lacks. It serves ContactsContract.Data rows (content://com.android.contacts/data) from memory:
// a query returns the requested projection columns of every row that meets the selection, a chain
// of "column = ?" terms joined by AND with their arguments (as ContactBirthdayRepository asks for
// birthday events). Rows carry contact_id, display_name, photo_uri, mimetype, data1 and data2.
// A test registers it as the device has it, Robolectric.setupContentProvider(
// ContactsProviderStandIn::class.java, "com.android.contacts"), and puts contacts in with
// addBirthday / addRow.
package contactsprovider

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri

class ContactsProviderStandIn : ContentProvider() {
    private val rows = mutableListOf<Map<String, Any?>>()

    /** A birthday event row (mimetype contact_event, type 3 = TYPE_BIRTHDAY) with START_DATE [startDate]. */
    fun addBirthday(contactId: Long, name: String, startDate: String, photoUri: String? = null) = addRow(
        "contact_id" to contactId, "display_name" to name, "photo_uri" to photoUri,
        "mimetype" to "vnd.android.cursor.item/contact_event", "data1" to startDate, "data2" to "3",
    )

    fun addRow(vararg columns: Pair<String, Any?>) {
        synchronized(rows) { rows += mapOf(*columns) }
    }

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        if (uri.pathSegments.firstOrNull() != "data") return null
        // Only the column name left of each "=" is read, and each term is matched by position to
        // selectionArgs. The real provider runs the selection and sortOrder as SQL, so OR, other
        // operators, literals and ordering work there but are ignored here.
        val terms = selection?.split(Regex("\\s+AND\\s+", RegexOption.IGNORE_CASE))
            ?.map { it.substringBefore("=").trim() }.orEmpty()
        val columns = projection ?: arrayOf("contact_id", "display_name", "photo_uri", "mimetype", "data1", "data2")
        val cursor = MatrixCursor(columns)
        synchronized(rows) {
            rows.filter { row -> terms.withIndex().all { (i, column) -> row[column]?.toString() == selectionArgs?.getOrNull(i) } }
                .forEach { row -> cursor.addRow(columns.map { row[it] }) }
        }
        return cursor
    }

    override fun getType(uri: Uri): String? = null
    /**
     * Writes are refused here: insert gives null, delete and update give 0. The real contacts
     * provider stores such changes.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
}
