// Stand-in for the device's media provider (authority "media") in tests, which Robolectric lacks:
// an in-memory SQLite table of the system's audio files (internal and external volume) with the
// MediaStore.Audio columns RingtoneManager asks for (_id, title, title_key, is_alarm, is_ringtone,
// is_notification). Queries on content://media/{volume}/audio/media run with the caller's
// projection, selection and sort order against that volume's rows. install() registers it, as a
// device has it, with a few alarm, ringtone and notification sounds.
package mediastore

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import org.robolectric.Robolectric

class MediaStoreStandIn : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, volume TEXT, title TEXT, title_key TEXT, " +
            "is_alarm INTEGER, is_ringtone INTEGER, is_notification INTEGER)")
        listOf("Morgengrauen" to "alarm", "Sonnenaufgang" to "alarm", "Klassik" to "ringtone", "Ping" to "notification")
            .forEach { (title, kind) -> insert(Uri.parse("content://media/internal/audio/media"), ContentValues().apply {
                put("title", title); put("is_$kind", 1)
            }) }
        return true
    }

    private fun volume(uri: Uri) = uri.pathSegments.firstOrNull() ?: "internal"

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor =
        db.query("audio", projection, "volume = ?" + (selection?.let { " AND ($it)" } ?: ""),
            arrayOf(volume(uri)) + (selectionArgs ?: emptyArray()), null, null, sortOrder)

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val row = ContentValues(values).apply {
            put("volume", volume(uri))
            put("title_key", getAsString("title").orEmpty().lowercase())
            listOf("is_alarm", "is_ringtone", "is_notification").forEach { if (!containsKey(it)) put(it, 0) }
        }
        return Uri.withAppendedPath(uri, db.insert("audio", null, row).toString())
    }

    /**
     * MediaStore reports MIME types for its audio uris; this stub gives null.
     */
    override fun getType(uri: Uri): String? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int =
        throw UnsupportedOperationException("the system sounds are read-only here")
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int =
        throw UnsupportedOperationException("the system sounds are read-only here")

    companion object {
        fun install() {
            Robolectric.setupContentProvider(MediaStoreStandIn::class.java, "media")
        }
    }
}
