package de.bellevan.nocturn.sync

import okhttp3.MediaType.Companion.toMediaType

/** Ein Kalender des CalDAV-Kontos: absolute Adresse (endet auf `/`) und Anzeigename. */
data class CalDavCalendarInfo(val href: String, val displayName: String)

/** Ein Event auf dem Server: absolute Adresse, ETag und roher VCALENDAR-Text. */
data class CalDavRemoteEvent(val href: String, val etag: String, val icsData: String)

class CalDavException(message: String) : Exception(message)

internal val XML_MEDIA_TYPE = "application/xml; charset=utf-8".toMediaType()

internal val CALENDAR_MEDIA_TYPE = "text/calendar; charset=utf-8".toMediaType()
