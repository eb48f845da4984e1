/*
 * Keeps a CalDAV calendar in step with local appointments in both directions, and pushes scheduled
 * shifts to it one way. connect and disconnect manage the account row returned by getAccountOnce,
 * its password in the credentials store and its event mappings. syncNow loads that account and
 * password, then runs the appointment pass and the shift pass. Each SyncedEventEntity, typed
 * "APPOINTMENT" or "SHIFT", links a local key to a remote href and etag. Both passes compare
 * against these rows to detect creations, deletions and changes on either side.
 */
package de.bellevan.nocturn.sync

import de.bellevan.nocturn.data.db.AppointmentDao
import de.bellevan.nocturn.data.db.AppointmentEntity
import de.bellevan.nocturn.data.db.CalDavAccountDao
import de.bellevan.nocturn.data.db.CalDavAccountEntity
import de.bellevan.nocturn.data.db.CalendarEntryDao
import de.bellevan.nocturn.data.db.JobDao
import de.bellevan.nocturn.data.db.ShiftDao
import de.bellevan.nocturn.data.db.SyncedEventDao
import de.bellevan.nocturn.data.db.SyncedEventEntity
import de.bellevan.nocturn.data.repository.CalendarRepository
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class NextcloudSyncRepository @Inject constructor(
    private val calDavClient: CalDavClient,
    private val credentialsStore: NextcloudCredentialsStore,
    private val accountDao: CalDavAccountDao,
    private val syncedEventDao: SyncedEventDao,
    private val appointmentDao: AppointmentDao,
    private val calendarEntryDao: CalendarEntryDao,
    private val shiftDao: ShiftDao,
    private val jobDao: JobDao,
) {

    fun observeAccount() = accountDao.observeAccount()

    /**
     * Only queries the server and stores nothing, so a caller can list calendars before choosing
     * one for connect.
     */
    suspend fun discoverCalendars(
        serverUrl: String,
        username: String,
        password: String,
    ): List<CalDavCalendarInfo> = calDavClient.discoverCalendars(serverUrl, username, password)

    suspend fun connect(
        serverUrl: String,
        username: String,
        password: String,
        calendar: CalDavCalendarInfo,
        syncAppointments: Boolean,
        syncShifts: Boolean,
    ): Long {
        // Removes the account that getAccountOnce returns, along with its password and mappings,
        // so the new calendar starts with no mappings left from the old one.
        disconnect()
        val entity = CalDavAccountEntity(
            serverUrl = serverUrl.trim(),
            username = username.trim(),
            calendarHref = calendar.href,
            calendarDisplayName = calendar.displayName,
            syncAppointments = syncAppointments,
            syncShifts = syncShifts,
        )
        // The password is keyed by the generated row id, so it can only be saved after the insert,
        // and the account row itself never holds it.
        val accountId = accountDao.insert(entity)
        credentialsStore.savePassword(accountId, password)
        return accountId
    }

    /**
     * With no account this returns at once. Otherwise the password and mappings are cleared before
     * the row holding their id is deleted.
     */
    suspend fun disconnect() {
        val account = accountDao.getAccountOnce() ?: return
        credentialsStore.clearPassword(account.id)
        syncedEventDao.deleteAllForAccount(account.id)
        accountDao.delete(account)
    }

    /**
     * Every other field is written back from the caller's snapshot, so a stale entity overwrites
     * newer stored values such as the last sync time.
     */
    suspend fun updateSyncOptions(account: CalDavAccountEntity, syncAppointments: Boolean, syncShifts: Boolean) {
        accountDao.update(
            account.copy(
                syncAppointments = syncAppointments,
                syncShifts = syncShifts,
            ),
        )
    }

    suspend fun syncNow(): Result<Unit> {
        // Without an account or a stored password, this returns a failure and leaves the database
        // untouched.
        val account = accountDao.getAccountOnce()
            ?: return Result.failure(CalDavException("Kein Nextcloud-Konto verbunden"))
        val password = credentialsStore.getPassword(account.id)
            ?: return Result.failure(CalDavException("Kein gespeichertes Nextcloud-Passwort gefunden"))

        // Appointments are synced before shifts. Any exception skips the rest and records only
        // lastSyncError, leaving lastSyncEpochMillis at its previous value.
        return try {
            if (account.syncAppointments) syncAppointments(account, password)
            if (account.syncShifts) pushShiftOccurrences(account, password)

            accountDao.update(
                account.copy(
                    lastSyncEpochMillis = System.currentTimeMillis(),
                    lastSyncError = null,
                ),
            )
            Result.success(Unit)
        } catch (e: Exception) {
            // Builds on the account read at the start of the run, so the previous
            // lastSyncEpochMillis is kept.
            accountDao.update(account.copy(lastSyncError = e.message ?: "Unbekannter Fehler"))
            Result.failure(e)
        }
    }

    /**
     * Runs three passes in order: it walks existing appointment mappings for remote deletions,
     * local deletions and remote updates, then imports unmapped remote events, then pushes dirty
     * local appointments.
     */
    private suspend fun syncAppointments(account: CalDavAccountEntity, password: String) {
        val remoteEvents = calDavClient.fetchEvents(account.calendarHref, account.username, password)
        // If two remote events share an href, the later one in the list wins.
        val remoteByHref = remoteEvents.associateBy { it.href }
        val localMappings = syncedEventDao.getForAccountAndType(account.id, "APPOINTMENT")
        // The shift events this app pushed are on the same calendar; they must not come back as appointments.
        val mappedHrefs = (localMappings + syncedEventDao.getForAccountAndType(account.id, "SHIFT")).map { it.href }.toSet()

        for (mapping in localMappings) {
            val remote = remoteByHref[mapping.href]
            if (remote == null) {
                // Remote deletion: appointment was removed on Nextcloud side.
                val localId = mapping.localKey.toLongOrNull()
                // A localKey that is not a number deletes no appointment, but the mapping is still
                // dropped.
                if (localId != null) {
                    val local = appointmentDao.getById(localId)
                    if (local != null) appointmentDao.delete(local)
                }
                syncedEventDao.delete(mapping)
                continue
            }

            // Local deletion: the appointment was removed in the app, so the server copy goes too.
            if (mapping.localKey.toLongOrNull()?.let { appointmentDao.getById(it) } == null) {
                calDavClient.deleteEvent(mapping.href, account.username, password)
                syncedEventDao.delete(mapping)
                continue
            }

            // Remote update: etag changed since last sync.
            if (remote.etag == mapping.etag) continue

            // When the event cannot be parsed, the old etag is kept, so the event is tried again
            // on the next sync.
            val parsed = IcsFormat.parseEvent(remote.icsData) ?: continue
            val localId = mapping.localKey.toLongOrNull() ?: continue
            val existing = appointmentDao.getById(localId) ?: continue
            // The remote version overwrites the local fields and clears dirty, so a pending local
            // edit to the same appointment is not pushed in this run.
            appointmentDao.update(applyParsedToAppointment(existing, parsed))
            syncedEventDao.update(mapping.copy(etag = remote.etag))
        }

        // Remote creations: event exists on Nextcloud but hasn't been imported yet.
        for (remote in remoteEvents.filter { it.href !in mappedHrefs }) {
            val parsed = IcsFormat.parseEvent(remote.icsData) ?: continue
            // dirty is false, so the push pass below does not send the imported event straight
            // back.
            val id = appointmentDao.insert(
                AppointmentEntity(
                    title = parsed.summary,
                    location = parsed.location,
                    description = parsed.description,
                    startEpochMillis = parsed.startEpochMillis,
                    endEpochMillis = parsed.endEpochMillis,
                    startEpochDay = epochDay(parsed.startEpochMillis),
                    endEpochDay = epochDay(parsed.endEpochMillis),
                    allDay = parsed.allDay,
                    colorArgb = CalendarRepository.DEFAULT_APPOINTMENT_COLOR_ARGB,
                    dirty = false,
                ),
            )
            syncedEventDao.insert(
                SyncedEventEntity(
                    accountId = account.id,
                    type = "APPOINTMENT",
                    localKey = id.toString(),
                    href = remote.href,
                    etag = remote.etag,
                ),
            )
        }

        // Local creations/updates: push dirty appointments up to Nextcloud.
        for (appointment in appointmentDao.getDirty()) {
            val mapping = syncedEventDao.getByLocalKey(account.id, "APPOINTMENT", appointment.id.toString())
            val uid = "nocturn-appointment-${appointment.id}@calendar.example"
            val href = mapping?.href ?: "${account.calendarHref}$uid.ics"
            val ics = IcsFormat.buildEvent(
                uid = uid,
                summary = appointment.title,
                location = appointment.location,
                description = appointment.description,
                startEpochMillis = appointment.startEpochMillis,
                endEpochMillis = appointment.endEpochMillis,
                allDay = appointment.allDay,
            )
            // Sends the stored etag for an already mapped event and null for a new one.
            val newEtag = calDavClient.putEvent(href, account.username, password, ics, mapping?.etag)

            if (mapping == null) {
                syncedEventDao.insert(
                    SyncedEventEntity(
                        accountId = account.id,
                        type = "APPOINTMENT",
                        localKey = appointment.id.toString(),
                        href = href,
                        etag = newEtag ?: "",
                    ),
                )
            } else {
                syncedEventDao.update(mapping.copy(etag = newEtag ?: ""))
            }
            appointmentDao.update(appointment.copy(dirty = false))
        }
    }

    /**
     * Works one way only: occurrences are rebuilt from local entries and nothing is read back from
     * the server.
     */
    private suspend fun pushShiftOccurrences(account: CalDavAccountEntity, password: String) {
        val today = LocalDate.now()
        val fromDay = today.toEpochDay()
        // Passes today and the day 180 days later, as epoch days, to the range query.
        val toDay = today.toEpochDay() + SHIFT_SYNC_WINDOW_DAYS
        val entries = calendarEntryDao.getRangeWithShiftOnce(fromDay, toDay)
        val mappings = syncedEventDao.getForAccountAndType(account.id, "SHIFT")
        val mappingByKey = mappings.associateBy { it.localKey }
        val activeKeys = mutableSetOf<String>()

        for (entry in entries) {
            val shiftId = entry.shiftId ?: continue
            val shift = shiftDao.getById(shiftId) ?: continue
            val job = jobDao.getById(entry.jobId)

            // The key is built as rotation:day:shift, for example rotation 3, day 19800 and shift
            // 7 give "3:19800:7". The same occurrence therefore maps to the same row on every run.
            val mappingKey = "${entry.rotationId}:${entry.dateEpochDay}:$shiftId"
            activeKeys += mappingKey

            // The start is the shift's wall-clock time on that date in the device's default zone.
            // The end adds the duration, so 480 minutes adds 28,800,000 ms.
            val startMillis = LocalDate.ofEpochDay(entry.dateEpochDay)
                .atTime(shift.startHour, shift.startMinute)
                .atZone(ZoneId.systemDefault())
                .toInstant()
                .toEpochMilli()
            val endMillis = startMillis + shift.durationMinutes * 60_000L
            val summary = if (job != null) "${shift.name} (${job.name})" else shift.name
            // The hash covers only the summary and times, which is all that varies in the built
            // event. Renaming the job or the shift changes the summary and triggers a re-push.
            val hash = "$summary|$startMillis|$endMillis".hashCode()

            val mapping = mappingByKey[mappingKey]
            // When an existing mapping's hash is unchanged, the PUT is skipped, so unchanged
            // shifts cost no request.
            if (mapping != null && mapping.contentHash == hash) continue

            val uid = "nocturn-shift-${entry.rotationId}-${entry.dateEpochDay}-$shiftId@calendar.example"
            val href = mapping?.href ?: "${account.calendarHref}$uid.ics"
            val ics = IcsFormat.buildEvent(
                uid = uid,
                summary = summary,
                location = "",
                description = "",
                startEpochMillis = startMillis,
                endEpochMillis = endMillis,
                allDay = false,
            )
            val newEtag = calDavClient.putEvent(href, account.username, password, ics, mapping?.etag)

            if (mapping == null) {
                syncedEventDao.insert(
                    SyncedEventEntity(
                        accountId = account.id,
                        type = "SHIFT",
                        localKey = mappingKey,
                        href = href,
                        etag = newEtag ?: "",
                        contentHash = hash,
                    ),
                )
            } else {
                // Unlike the insert branch, a missing etag keeps the previous one instead of
                // storing "".
                syncedEventDao.update(
                    mapping.copy(href = href, etag = newEtag ?: mapping.etag, contentHash = hash),
                )
            }
        }

        // Mappings no longer present in the synced calendar range get removed from Nextcloud, too.
        for (mapping in mappings) {
            // Any mapping not seen in this run is removed from the server. This includes entries
            // that were deleted, lost their shift, or fell before today, so past shifts disappear
            // from the calendar as days pass.
            if (mapping.localKey in activeKeys) continue
            // A failed delete fails the sync and keeps the mapping, so the next sync retries it.
            calDavClient.deleteEvent(mapping.href, account.username, password)
            syncedEventDao.delete(mapping)
        }
    }

    /**
     * Keeps the id, color and any other fields not listed, and clears dirty because the data now
     * matches the server.
     */
    private fun applyParsedToAppointment(existing: AppointmentEntity, parsed: IcsFormat.ParsedEvent): AppointmentEntity =
        existing.copy(
            title = parsed.summary,
            location = parsed.location,
            description = parsed.description,
            startEpochMillis = parsed.startEpochMillis,
            endEpochMillis = parsed.endEpochMillis,
            startEpochDay = epochDay(parsed.startEpochMillis),
            endEpochDay = epochDay(parsed.endEpochMillis),
            allDay = parsed.allDay,
            dirty = false,
        )

    /**
     * Uses the device's default zone, so an instant at 23:30 UTC falls on the next day in a zone
     * ahead of UTC.
     */
    private fun epochDay(epochMillis: Long): Long =
        Instant.ofEpochMilli(epochMillis).atZone(ZoneId.systemDefault()).toLocalDate().toEpochDay()

    private companion object {
        // How far ahead, in days, shifts get pushed to the calendar.
        const val SHIFT_SYNC_WINDOW_DAYS = 180L
    }
}
