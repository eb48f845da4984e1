package de.bellevan.nocturn.sync

import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Credentials
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * Duenner CalDAV-Client gegen Nextcloud.
 *
 * Operationen:
 *
 * - [discoverCalendars]: Principal → Kalender-Home-Set → Kalender-Liste.
 * - [fetchEvents]: ein `calendar-query` (REPORT) liefert ETag + VCALENDAR-Body je Event.
 * - [putEvent]/[deleteEvent]: Schreiben mit `If-Match`/`If-None-Match`-ETag-Semantik.
 */
@Singleton
class CalDavClient @Inject constructor() {

    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()

    /** Entdeckt die Kalender-Liste des Accounts ([serverUrl] ist die CalDAV-Basis, z. B. `…/remote.php/dav`). */
    suspend fun discoverCalendars(
        serverUrl: String,
        username: String,
        password: String,
    ): List<CalDavCalendarInfo> {
        // Erreichbare CalDAV-Basis ermitteln (URL ohne und mit abschliessendem Slash).
        val davBase = resolveDavBase(serverUrl, username, password)

        // Principal entdecken — faellt auf die Basis zurueck, wenn die Abfrage fehlschlaegt.
        val principalXml = propfindOrNull(davBase, username, password, body = PRINCIPAL_BODY)
        val principalHref = principalXml
            ?.findDescendant("current-user-principal")?.findDescendant("href")?.text
        val principalUrl = principalHref?.let { davBase.resolve(it) } ?: davBase

        // Kalender-Home-Set lesen; ohne Home-Set dient der Principal als Collection.
        val homeXml = propfindOrNull(principalUrl, username, password, body = HOME_SET_BODY)
        val homeHref = homeXml
            ?.findDescendant("calendar-home-set")?.findDescendant("href")?.text
        val collectionUrl = homeHref?.let { davBase.resolve(it) } ?: principalUrl

        // Depth: 1 von der Collection = Home-Inhalte (Kalender), nicht die Collection selbst.
        val listing = propfind(collectionUrl, username, password, depth = 1, body = LIST_CALENDARS_BODY)
        return listing.allChildren("response").mapNotNull { response ->
            val href = response.findDescendant("href")?.text ?: return@mapNotNull null
            val prop = response.successfulProp() ?: return@mapNotNull null
            val resourceType = prop.firstChild("resourcetype") ?: return@mapNotNull null
            // Nur echte Kalender-Collections (calendar-Element) — keine Inbox/Outbox/Notifications.
            val isCalendar = resourceType.children.any { it.name == "calendar" }
            if (!isCalendar) return@mapNotNull null
            val displayName = prop.firstChild("displayname")?.text.orEmpty()
            CalDavCalendarInfo(
                href = collectionUrl.resolve(href)?.toString() ?: href,
                displayName = displayName.ifBlank { href.trimEnd('/').substringAfterLast('/') },
            )
        }
    }

    /** Laedt alle Termin-Eintraege eines Kalenders als ETag + rohe VCALENDAR-Bodies (ein `calendar-query`). */
    suspend fun fetchEvents(
        calendarHref: String,
        username: String,
        password: String,
    ): List<CalDavRemoteEvent> {
        val calendarUrl = calendarHref.toHttpUrlOrNull()
            ?: throw CalDavException("Ungültige Kalender-Adresse: $calendarHref")
        val report = request(
            url = calendarUrl,
            method = "REPORT",
            username = username,
            password = password,
            depth = 1,
            body = EVENT_QUERY_BODY,
        )
        return report.allChildren("response").mapNotNull { response ->
            val href = response.findDescendant("href")?.text ?: return@mapNotNull null
            val prop = response.successfulProp() ?: return@mapNotNull null
            val etag = prop.firstChild("getetag")?.text ?: return@mapNotNull null
            val ics = prop.firstChild("calendar-data")?.text ?: return@mapNotNull null
            CalDavRemoteEvent(
                // Rebuilt from the decoded segments, so "%40" reads as the "@" of the href the app PUT to.
                href = calendarUrl.resolve(href)
                    ?.let { url -> url.newBuilder().encodedPath("/").apply { url.pathSegments.forEach(::addPathSegment) }.build().toString() }
                    ?: href,
                etag = etag,
                icsData = ics,
            )
        }
    }

    /**
     * Legt ein Event ab bzw. aktualisiert es. [ifMatchEtag] `null` = nur Neuanlage
     * (`If-None-Match: *`), sonst bedingter Write (`If-Match: etag`). Liefert den neuen ETag.
     */
    suspend fun putEvent(
        href: String,
        username: String,
        password: String,
        icsData: String,
        ifMatchEtag: String?,
    ): String? = executeHttp(
        Request.Builder()
            .url(href.toHttpUrlOrNull() ?: throw CalDavException("Ungültige Event-Adresse: $href"))
            .header("Authorization", Credentials.basic(username, password))
            .apply {
                if (ifMatchEtag != null) header("If-Match", ifMatchEtag)
                else header("If-None-Match", "*")
            }
            .put(icsData.toRequestBody(CALENDAR_MEDIA_TYPE))
            .build(),
    ) { response ->
        if (!response.isSuccessful) {
            throw CalDavException("Nextcloud-Fehler beim Speichern (${response.code})")
        }
        response.header("ETag")
    }

    /** Löscht ein Event; 2xx/404 gelten als Erfolg (bereits weg = gewünschter Zustand). */
    suspend fun deleteEvent(
        href: String,
        username: String,
        password: String,
    ) {
        executeHttp(
            Request.Builder()
                .url(href.toHttpUrlOrNull() ?: throw CalDavException("Ungültige Event-Adresse: $href"))
                .header("Authorization", Credentials.basic(username, password))
                .delete()
                .build(),
        ) { response ->
            if (!response.isSuccessful && response.code != 404) {
                throw CalDavException("Nextcloud-Fehler beim Löschen (${response.code})")
            }
        }
    }

    // --- PROPFIND/REPORT-Helfer ------------------------------------------------------------

    /** `propstat`-Block mit Status 200 — leere/404-`propstat`-Bloecke liefern keine Daten. */
    private fun XmlNode.successfulProp(): XmlNode? =
        allChildren("propstat")
            .firstOrNull { it.findDescendant("status")?.text?.contains("200") == true }
            ?.firstChild("prop")

    /** Ermittelt den startfaehigen CalDAV-Basisknoten aus der vom Nutzer angegebenen URL. */
    private suspend fun resolveDavBase(
        serverUrl: String,
        username: String,
        password: String,
    ): okhttp3.HttpUrl {
        val trimmed = serverUrl.trim().trimEnd('/')
        val candidates = listOf(trimmed, "$trimmed/")
        for (candidate in candidates) {
            val url = candidate.toHttpUrlOrNull() ?: continue
            val reachable = runCatching { propfind(url, username, password, depth = 0, body = PRINCIPAL_BODY) }.isSuccess
            if (reachable) return url
        }
        throw CalDavException("Nextcloud/CalDAV unter \"$serverUrl\" nicht erreichbar")
    }

    /** Discovery-Schritt, der bei Fehlschlag `null` statt einer Exception liefert (Pfad faellt zurueck). */
    private suspend fun propfindOrNull(
        url: okhttp3.HttpUrl,
        username: String,
        password: String,
        body: String,
    ): XmlNode? = runCatching { propfind(url, username, password, depth = 0, body = body) }.getOrNull()

    private suspend fun propfind(
        url: okhttp3.HttpUrl,
        username: String,
        password: String,
        depth: Int,
        body: String,
    ): XmlNode = request(url, "PROPFIND", username, password, depth, body)

    private suspend fun request(
        url: okhttp3.HttpUrl,
        method: String,
        username: String,
        password: String,
        depth: Int,
        body: String,
    ): XmlNode = executeHttp(
        Request.Builder()
            .url(url)
            .header("Authorization", Credentials.basic(username, password))
            .header("Depth", depth.toString())
            .method(method, body.toRequestBody(XML_MEDIA_TYPE))
            .build(),
    ) { response ->
        if (!response.isSuccessful) {
            throw CalDavException("Nextcloud antwortete mit ${response.code} auf $method $url")
        }
        parseXmlTree(response.body?.string().orEmpty())
    }

    /** Fuehrt den Request blockierend im IO-Dispatcher aus — OkHttps `execute` blockt den Thread. */
    private suspend fun <T> executeHttp(request: Request, block: (Response) -> T): T =
        withContext(Dispatchers.IO) {
            httpClient.newCall(request).execute().use { response -> block(response) }
        }

    private companion object {
        /** Fragt den `current-user-principal` ab. */
        const val PRINCIPAL_BODY =
            """<?xml version="1.0" encoding="utf-8" ?><D:propfind xmlns:D="DAV:"><D:prop><D:current-user-principal/></D:prop></D:propfind>"""

        /** Liest `calendar-home-set`, um die Kalenderliste lokalisieren zu koennen. */
        const val HOME_SET_BODY =
            """<?xml version="1.0" encoding="utf-8" ?><D:propfind xmlns:D="DAV:" xmlns:C="urn:ietf:params:xml:ns:caldav"><D:prop><C:calendar-home-set/></D:prop></D:propfind>"""

        /** Kalenderliste = Kinder der Home-Collection mit `resourcetype` + `displayname`. */
        const val LIST_CALENDARS_BODY =
            """<?xml version="1.0" encoding="utf-8" ?><D:propfind xmlns:D="DAV:"><D:prop><D:resourcetype/><D:displayname/></D:prop></D:propfind>"""

        /** `calendar-query`: alle VEVENTs eines Kalenders inkl. ETag und rohem VCALENDAR. */
        const val EVENT_QUERY_BODY =
            """<?xml version="1.0" encoding="utf-8" ?><C:calendar-query xmlns:D="DAV:" xmlns:C="urn:ietf:params:xml:ns:caldav"><D:prop><D:getetag/><C:calendar-data/></D:prop><C:filter><C:comp-filter name="VCALENDAR"><C:comp-filter name="VEVENT"/></C:comp-filter></C:filter></C:calendar-query>"""
    }
}
