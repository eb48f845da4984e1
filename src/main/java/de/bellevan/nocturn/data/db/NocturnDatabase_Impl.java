/*
 * Defines the SQLite schema for fifteen tables, checks an existing file against it, and hands out
 * DAO objects bound to this database. When the open helper needs a connection, RoomOpenHelper does
 * one of three things: it calls createAllTables for a new file, it runs migrations and then
 * onValidateSchema for an older version, or it compares the stored identity hash when the versions
 * match. onOpen then turns on foreign keys and starts the invalidation tracker before any user
 * callback runs. The table list is repeated in the CREATE statements, the DROP statements, the
 * validation blocks, the tracker's table names and the DELETE list in clearAllTables, and all of
 * these must agree. Each DAO getter caches its instance in a volatile field and shares one lock on
 * this object.
 */
package de.bellevan.nocturn.data.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The database class Room.databaseBuilder loads by name. It creates the version-9 schema of all
 * fifteen tables, checks a migrated or pre-filled file against it, and hands out one DAO
 * instance per getter.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class NocturnDatabase_Impl extends NocturnDatabase {
  // Cached DAO, null until shiftDao() first runs. It is volatile so that a thread reading it
  // outside the lock sees a fully built object. Every field below follows the same pattern for its
  // own getter, and each instance lives as long as this database object.
  private volatile ShiftDao _shiftDao;

  private volatile AlarmDao _alarmDao;

  private volatile CalDavAccountDao _calDavAccountDao;

  private volatile AppointmentDao _appointmentDao;

  private volatile HolidaySettingsDao _holidaySettingsDao;

  private volatile HolidayDao _holidayDao;

  private volatile TaskDao _taskDao;

  private volatile SyncedEventDao _syncedEventDao;

  private volatile JobDao _jobDao;

  private volatile ManualShiftEntryDao _manualShiftEntryDao;

  private volatile LessonDao _lessonDao;

  private volatile RotationDao _rotationDao;

  private volatile CalendarEntryDao _calendarEntryDao;

  private volatile IoBrokerAccountDao _ioBrokerAccountDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    // Schema version 9 is compared with the file's stored user_version. A lower stored version
    // leads to migration followed by onValidateSchema, a new file gets createAllTables, and an
    // equal version is checked against the identity hash passed after the delegate. The second
    // string passed there is the legacy hash that RoomOpenHelper also accepts as a stored value.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(9) {
      // Runs for a new file, and again after dropAllTables when migration falls back to discarding
      // data. Every statement uses IF NOT EXISTS, so running it over tables that already exist
      // leaves their rows untouched.
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        // Only latestWakeupHour and latestWakeupMinute may be null. Every other column is NOT NULL
        // with no DEFAULT, so each insert must supply a value for it. jobId has no foreign key, so
        // the database itself removes no shift rows when a job is deleted.
        db.execSQL("CREATE TABLE IF NOT EXISTS `shifts` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `jobId` INTEGER NOT NULL, `name` TEXT NOT NULL, `colorArgb` INTEGER NOT NULL, `startHour` INTEGER NOT NULL, `startMinute` INTEGER NOT NULL, `durationMinutes` INTEGER NOT NULL, `earliestWakeOffsetMinutes` INTEGER NOT NULL, `latestWakeupOffsetMinutes` INTEGER NOT NULL, `latestWakeupHour` INTEGER, `latestWakeupMinute` INTEGER)");
        // Six columns are nullable: soundUri, rotationId, timetableJobId, autoShiftWakeupEpochDay,
        // lampDataPointId and lampDataPointName. rotationId and timetableJobId are plain integers
        // with no constraint, so they can point at rows that no longer exist.
        db.execSQL("CREATE TABLE IF NOT EXISTS `alarms` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `hour` INTEGER NOT NULL, `minute` INTEGER NOT NULL, `enabled` INTEGER NOT NULL, `label` TEXT NOT NULL, `repeatDays` INTEGER NOT NULL, `soundUri` TEXT, `rotationId` INTEGER, `timetableJobId` INTEGER, `autoShiftWakeupEpochDay` INTEGER, `dateMode` TEXT NOT NULL, `autoDismissMinutes` INTEGER NOT NULL, `lampDataPointId` TEXT, `lampDataPointName` TEXT, `lampBri` INTEGER NOT NULL)");
        // lastSyncError is the only nullable column. lastSyncEpochMillis is NOT NULL, so an
        // account that has never synced must still store some number there.
        db.execSQL("CREATE TABLE IF NOT EXISTS `caldav_accounts` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `serverUrl` TEXT NOT NULL, `username` TEXT NOT NULL, `calendarHref` TEXT NOT NULL, `calendarDisplayName` TEXT NOT NULL, `syncAppointments` INTEGER NOT NULL, `syncShifts` INTEGER NOT NULL, `lastSyncEpochMillis` INTEGER NOT NULL, `lastSyncError` TEXT)");
        // Each appointment stores both millisecond and epoch-day bounds, and nothing in the schema
        // keeps the two pairs consistent. reminderMinutesBefore is the only column that may be
        // null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `appointments` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `location` TEXT NOT NULL, `description` TEXT NOT NULL, `startEpochMillis` INTEGER NOT NULL, `endEpochMillis` INTEGER NOT NULL, `startEpochDay` INTEGER NOT NULL, `endEpochDay` INTEGER NOT NULL, `allDay` INTEGER NOT NULL, `priority` TEXT NOT NULL, `reminderMinutesBefore` INTEGER, `colorArgb` INTEGER NOT NULL, `dirty` INTEGER NOT NULL)");
        // Unlike the other tables, id here has no AUTOINCREMENT, so callers choose the key.
        // Inserting the same id twice conflicts on the primary key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `holiday_settings` (`id` INTEGER NOT NULL, `subdivisionCode` TEXT NOT NULL, `subdivisionLabel` TEXT NOT NULL, `showPublicHolidays` INTEGER NOT NULL, `showSchoolHolidays` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Holiday rows are unique per subdivision, type, start day and name, as enforced by the
        // index on the next line. endEpochDay is not part of that key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `holidays` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `subdivisionCode` TEXT NOT NULL, `type` TEXT NOT NULL, `name` TEXT NOT NULL, `startEpochDay` INTEGER NOT NULL, `endEpochDay` INTEGER NOT NULL)");
        // A unique index over four columns. Two rows with the same subdivisionCode, type and
        // startEpochDay but different names are both allowed. A second row equal in all four
        // columns fails the constraint unless the inserting statement names a conflict strategy.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_holidays_subdivisionCode_type_startEpochDay_name` ON `holidays` (`subdivisionCode`, `type`, `startEpochDay`, `name`)");
        // dueEpochDay is required and dueEpochMillis is optional, so every task has a due day even
        // when no due time is set.
        db.execSQL("CREATE TABLE IF NOT EXISTS `tasks` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `notes` TEXT NOT NULL, `dueEpochDay` INTEGER NOT NULL, `dueEpochMillis` INTEGER, `allDay` INTEGER NOT NULL, `completed` INTEGER NOT NULL, `colorArgb` INTEGER NOT NULL)");
        // accountId has no foreign key, and contentHash is the only nullable column. The database
        // does not tie synced_events rows to caldav_accounts rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS `synced_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `accountId` INTEGER NOT NULL, `type` TEXT NOT NULL, `localKey` TEXT NOT NULL, `href` TEXT NOT NULL, `etag` TEXT NOT NULL, `contentHash` INTEGER)");
        // jobs is the parent table for the foreign key declared on calendar_entries.
        db.execSQL("CREATE TABLE IF NOT EXISTS `jobs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `mode` TEXT NOT NULL)");
        // shiftId is NOT NULL here, unlike in rotation_days and calendar_entries, so every manual
        // entry must name a shift.
        db.execSQL("CREATE TABLE IF NOT EXISTS `manual_shift_entries` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `jobId` INTEGER NOT NULL, `shiftId` INTEGER NOT NULL, `dateEpochDay` INTEGER NOT NULL)");
        // Lessons carry the same start, duration and wake-offset columns as shifts, plus a
        // weekday. They have no latestWakeupHour or latestWakeupMinute columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS `lessons` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `jobId` INTEGER NOT NULL, `weekday` INTEGER NOT NULL, `name` TEXT NOT NULL, `colorArgb` INTEGER NOT NULL, `startHour` INTEGER NOT NULL, `startMinute` INTEGER NOT NULL, `durationMinutes` INTEGER NOT NULL, `earliestWakeOffsetMinutes` INTEGER NOT NULL, `latestWakeupOffsetMinutes` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `rotations` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `jobId` INTEGER NOT NULL, `name` TEXT NOT NULL)");
        // A rotation is stored as numbered days in this table. shiftId is nullable, so a day can
        // hold no shift. No constraint ties rotationId to the rotations table.
        db.execSQL("CREATE TABLE IF NOT EXISTS `rotation_days` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `rotationId` INTEGER NOT NULL, `dayIndex` INTEGER NOT NULL, `shiftId` INTEGER)");
        // The only table with a foreign key. Deleting a jobs row removes its calendar_entries rows
        // through ON DELETE CASCADE, but only on a connection where foreign_keys is on, which
        // onOpen sets. rotationId is required while shiftId may be null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `calendar_entries` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `jobId` INTEGER NOT NULL, `rotationId` INTEGER NOT NULL, `dateEpochDay` INTEGER NOT NULL, `shiftId` INTEGER, FOREIGN KEY(`jobId`) REFERENCES `jobs`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // A non-unique index led by dateEpochDay, so lookups by date, or by date and job together,
        // can use it. Several entries for the same day and job are still allowed.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_calendar_entries_dateEpochDay_jobId` ON `calendar_entries` (`dateEpochDay`, `jobId`)");
        // port is stored as an integer and useHttps as an integer flag. All five columns are NOT
        // NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `iobroker_accounts` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `host` TEXT NOT NULL, `port` INTEGER NOT NULL, `useHttps` INTEGER NOT NULL, `username` TEXT NOT NULL)");
        // room_master_table holds the single identity-hash row that RoomOpenHelper reads on each
        // open to detect a schema change without a version bump.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The identity hash is the MD5 of the CREATE statements above. RoomOpenHelper stores it on
        // creation and refuses to open a file whose stored hash differs at the same version.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '378ac1e35e79887dc1e262587419359e')");
      }

      // Used when migration falls back to discarding data. It drops every app table but not
      // room_master_table, whose row is replaced by the INSERT OR REPLACE when createAllTables
      // runs next. Registered callbacks are told after all drops have run.
      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `shifts`");
        db.execSQL("DROP TABLE IF EXISTS `alarms`");
        db.execSQL("DROP TABLE IF EXISTS `caldav_accounts`");
        db.execSQL("DROP TABLE IF EXISTS `appointments`");
        db.execSQL("DROP TABLE IF EXISTS `holiday_settings`");
        db.execSQL("DROP TABLE IF EXISTS `holidays`");
        db.execSQL("DROP TABLE IF EXISTS `tasks`");
        db.execSQL("DROP TABLE IF EXISTS `synced_events`");
        db.execSQL("DROP TABLE IF EXISTS `jobs`");
        db.execSQL("DROP TABLE IF EXISTS `manual_shift_entries`");
        db.execSQL("DROP TABLE IF EXISTS `lessons`");
        db.execSQL("DROP TABLE IF EXISTS `rotations`");
        db.execSQL("DROP TABLE IF EXISTS `rotation_days`");
        db.execSQL("DROP TABLE IF EXISTS `calendar_entries`");
        db.execSQL("DROP TABLE IF EXISTS `iobroker_accounts`");
        // mCallbacks is null when the builder registered no callbacks. Reading it once into a
        // local keeps the null check and the loop on the same list.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      // Runs after createAllTables for a new file, so callbacks can insert initial rows into
      // tables that already exist. It is not called when an existing file is opened.
      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      // Stores the connection before anything else, so RoomDatabase's own helpers and the
      // callbacks below work on this connection.
      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        mDatabase = db;
        // SQLite leaves foreign keys off per connection; calendar_entries needs them for its
        // cascade on job deletion.
        db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up change tracking on this connection. From then on, writes to the tables named in
        // createInvalidationTracker notify observers. It runs before user callbacks, so their
        // writes are tracked too.
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      // Runs before any migration step to remove full-text sync triggers. The schema in
      // createAllTables declares no FTS tables.
      @Override
      public void onPreMigrate(final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase db) {
      }

      // Runs after migrations bring the file up to version 9. For each table it builds the
      // expected TableInfo and compares it with what is read from the file. The first mismatch
      // returns false with both descriptions, and RoomOpenHelper turns that into an exception, so
      // a migration that leaves any column, nullability, primary key, foreign key or index
      // different from createAllTables stops the open.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
        // Sized for the eleven columns of shifts. Each Column gives the name, declared type,
        // notNull flag, position in the primary key (1 for id, 0 for all others) and default
        // value. A null default matches the absence of DEFAULT clauses.
        final HashMap<String, TableInfo.Column> _columnsShifts = new HashMap<String, TableInfo.Column>(11);
        _columnsShifts.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShifts.put("jobId", new TableInfo.Column("jobId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShifts.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShifts.put("colorArgb", new TableInfo.Column("colorArgb", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShifts.put("startHour", new TableInfo.Column("startHour", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShifts.put("startMinute", new TableInfo.Column("startMinute", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShifts.put("durationMinutes", new TableInfo.Column("durationMinutes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShifts.put("earliestWakeOffsetMinutes", new TableInfo.Column("earliestWakeOffsetMinutes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShifts.put("latestWakeupOffsetMinutes", new TableInfo.Column("latestWakeupOffsetMinutes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // notNull is false here to match the nullable definition in createAllTables. A migration
        // that added latestWakeupHour as NOT NULL would fail the comparison.
        _columnsShifts.put("latestWakeupHour", new TableInfo.Column("latestWakeupHour", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShifts.put("latestWakeupMinute", new TableInfo.Column("latestWakeupMinute", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The sets are empty, so the file's shifts table must also have no foreign keys and no
        // indices. An index added by a migration alone would make validation fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysShifts = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesShifts = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoShifts = new TableInfo("shifts", _columnsShifts, _foreignKeysShifts, _indicesShifts);
        // Reads the table's real columns, foreign keys and indices from the open file. A table
        // that is missing reads back with no columns, so it never equals the expected description.
        final TableInfo _existingShifts = TableInfo.read(db, "shifts");
        if (!_infoShifts.equals(_existingShifts)) {
          // The message names the table and its entity class, followed by the expected and found
          // descriptions, which is what surfaces in the exception.
          return new RoomOpenHelper.ValidationResult(false, "shifts(de.bellevan.nocturn.data.db.ShiftEntity).\n"
                  + " Expected:\n" + _infoShifts + "\n"
                  + " Found:\n" + _existingShifts);
        }
        // Fifteen columns. The six nullable ones must match the six nullable columns in the alarms
        // CREATE statement exactly.
        final HashMap<String, TableInfo.Column> _columnsAlarms = new HashMap<String, TableInfo.Column>(15);
        _columnsAlarms.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarms.put("hour", new TableInfo.Column("hour", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarms.put("minute", new TableInfo.Column("minute", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarms.put("enabled", new TableInfo.Column("enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarms.put("label", new TableInfo.Column("label", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarms.put("repeatDays", new TableInfo.Column("repeatDays", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarms.put("soundUri", new TableInfo.Column("soundUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarms.put("rotationId", new TableInfo.Column("rotationId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarms.put("timetableJobId", new TableInfo.Column("timetableJobId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarms.put("autoShiftWakeupEpochDay", new TableInfo.Column("autoShiftWakeupEpochDay", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarms.put("dateMode", new TableInfo.Column("dateMode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarms.put("autoDismissMinutes", new TableInfo.Column("autoDismissMinutes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarms.put("lampDataPointId", new TableInfo.Column("lampDataPointId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarms.put("lampDataPointName", new TableInfo.Column("lampDataPointName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarms.put("lampBri", new TableInfo.Column("lampBri", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAlarms = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAlarms = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAlarms = new TableInfo("alarms", _columnsAlarms, _foreignKeysAlarms, _indicesAlarms);
        final TableInfo _existingAlarms = TableInfo.read(db, "alarms");
        if (!_infoAlarms.equals(_existingAlarms)) {
          return new RoomOpenHelper.ValidationResult(false, "alarms(de.bellevan.nocturn.data.db.AlarmEntity).\n"
                  + " Expected:\n" + _infoAlarms + "\n"
                  + " Found:\n" + _existingAlarms);
        }
        // Nine columns, of which only lastSyncError is allowed to be null.
        final HashMap<String, TableInfo.Column> _columnsCaldavAccounts = new HashMap<String, TableInfo.Column>(9);
        _columnsCaldavAccounts.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCaldavAccounts.put("serverUrl", new TableInfo.Column("serverUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCaldavAccounts.put("username", new TableInfo.Column("username", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCaldavAccounts.put("calendarHref", new TableInfo.Column("calendarHref", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCaldavAccounts.put("calendarDisplayName", new TableInfo.Column("calendarDisplayName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCaldavAccounts.put("syncAppointments", new TableInfo.Column("syncAppointments", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCaldavAccounts.put("syncShifts", new TableInfo.Column("syncShifts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCaldavAccounts.put("lastSyncEpochMillis", new TableInfo.Column("lastSyncEpochMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCaldavAccounts.put("lastSyncError", new TableInfo.Column("lastSyncError", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCaldavAccounts = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCaldavAccounts = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCaldavAccounts = new TableInfo("caldav_accounts", _columnsCaldavAccounts, _foreignKeysCaldavAccounts, _indicesCaldavAccounts);
        final TableInfo _existingCaldavAccounts = TableInfo.read(db, "caldav_accounts");
        if (!_infoCaldavAccounts.equals(_existingCaldavAccounts)) {
          return new RoomOpenHelper.ValidationResult(false, "caldav_accounts(de.bellevan.nocturn.data.db.CalDavAccountEntity).\n"
                  + " Expected:\n" + _infoCaldavAccounts + "\n"
                  + " Found:\n" + _existingCaldavAccounts);
        }
        // Thirteen columns. The only column marked nullable is reminderMinutesBefore.
        final HashMap<String, TableInfo.Column> _columnsAppointments = new HashMap<String, TableInfo.Column>(13);
        _columnsAppointments.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppointments.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppointments.put("location", new TableInfo.Column("location", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppointments.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppointments.put("startEpochMillis", new TableInfo.Column("startEpochMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppointments.put("endEpochMillis", new TableInfo.Column("endEpochMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppointments.put("startEpochDay", new TableInfo.Column("startEpochDay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppointments.put("endEpochDay", new TableInfo.Column("endEpochDay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppointments.put("allDay", new TableInfo.Column("allDay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppointments.put("priority", new TableInfo.Column("priority", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppointments.put("reminderMinutesBefore", new TableInfo.Column("reminderMinutesBefore", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppointments.put("colorArgb", new TableInfo.Column("colorArgb", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppointments.put("dirty", new TableInfo.Column("dirty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppointments = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppointments = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppointments = new TableInfo("appointments", _columnsAppointments, _foreignKeysAppointments, _indicesAppointments);
        final TableInfo _existingAppointments = TableInfo.read(db, "appointments");
        if (!_infoAppointments.equals(_existingAppointments)) {
          return new RoomOpenHelper.ValidationResult(false, "appointments(de.bellevan.nocturn.data.db.AppointmentEntity).\n"
                  + " Expected:\n" + _infoAppointments + "\n"
                  + " Found:\n" + _existingAppointments);
        }
        // Primary key position 1 on id matches PRIMARY KEY(id) in the CREATE statement, even
        // though that column is declared without AUTOINCREMENT.
        final HashMap<String, TableInfo.Column> _columnsHolidaySettings = new HashMap<String, TableInfo.Column>(5);
        _columnsHolidaySettings.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHolidaySettings.put("subdivisionCode", new TableInfo.Column("subdivisionCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHolidaySettings.put("subdivisionLabel", new TableInfo.Column("subdivisionLabel", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHolidaySettings.put("showPublicHolidays", new TableInfo.Column("showPublicHolidays", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHolidaySettings.put("showSchoolHolidays", new TableInfo.Column("showSchoolHolidays", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHolidaySettings = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHolidaySettings = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHolidaySettings = new TableInfo("holiday_settings", _columnsHolidaySettings, _foreignKeysHolidaySettings, _indicesHolidaySettings);
        final TableInfo _existingHolidaySettings = TableInfo.read(db, "holiday_settings");
        if (!_infoHolidaySettings.equals(_existingHolidaySettings)) {
          return new RoomOpenHelper.ValidationResult(false, "holiday_settings(de.bellevan.nocturn.data.db.HolidaySettingsEntity).\n"
                  + " Expected:\n" + _infoHolidaySettings + "\n"
                  + " Found:\n" + _existingHolidaySettings);
        }
        // Six columns, all NOT NULL. The interesting part of this table's check is the index set
        // below.
        final HashMap<String, TableInfo.Column> _columnsHolidays = new HashMap<String, TableInfo.Column>(6);
        _columnsHolidays.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHolidays.put("subdivisionCode", new TableInfo.Column("subdivisionCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHolidays.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHolidays.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHolidays.put("startEpochDay", new TableInfo.Column("startEpochDay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHolidays.put("endEpochDay", new TableInfo.Column("endEpochDay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHolidays = new HashSet<TableInfo.ForeignKey>(0);
        // Sized for the one unique index the file must contain.
        final HashSet<TableInfo.Index> _indicesHolidays = new HashSet<TableInfo.Index>(1);
        // The expected index needs the same name, uniqueness and four columns in the same order,
        // each ascending. A migration that created it non-unique, or with columns in another
        // order, would fail validation.
        _indicesHolidays.add(new TableInfo.Index("index_holidays_subdivisionCode_type_startEpochDay_name", true, Arrays.asList("subdivisionCode", "type", "startEpochDay", "name"), Arrays.asList("ASC", "ASC", "ASC", "ASC")));
        final TableInfo _infoHolidays = new TableInfo("holidays", _columnsHolidays, _foreignKeysHolidays, _indicesHolidays);
        final TableInfo _existingHolidays = TableInfo.read(db, "holidays");
        if (!_infoHolidays.equals(_existingHolidays)) {
          return new RoomOpenHelper.ValidationResult(false, "holidays(de.bellevan.nocturn.data.db.HolidayEntity).\n"
                  + " Expected:\n" + _infoHolidays + "\n"
                  + " Found:\n" + _existingHolidays);
        }
        // Eight columns, with dueEpochMillis as the only nullable one.
        final HashMap<String, TableInfo.Column> _columnsTasks = new HashMap<String, TableInfo.Column>(8);
        _columnsTasks.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTasks.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTasks.put("notes", new TableInfo.Column("notes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTasks.put("dueEpochDay", new TableInfo.Column("dueEpochDay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTasks.put("dueEpochMillis", new TableInfo.Column("dueEpochMillis", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTasks.put("allDay", new TableInfo.Column("allDay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTasks.put("completed", new TableInfo.Column("completed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTasks.put("colorArgb", new TableInfo.Column("colorArgb", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTasks = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTasks = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTasks = new TableInfo("tasks", _columnsTasks, _foreignKeysTasks, _indicesTasks);
        final TableInfo _existingTasks = TableInfo.read(db, "tasks");
        if (!_infoTasks.equals(_existingTasks)) {
          return new RoomOpenHelper.ValidationResult(false, "tasks(de.bellevan.nocturn.data.db.TaskEntity).\n"
                  + " Expected:\n" + _infoTasks + "\n"
                  + " Found:\n" + _existingTasks);
        }
        // Seven columns, with contentHash as the only nullable one. The empty sets below mean no
        // foreign key to caldav_accounts is expected.
        final HashMap<String, TableInfo.Column> _columnsSyncedEvents = new HashMap<String, TableInfo.Column>(7);
        _columnsSyncedEvents.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncedEvents.put("accountId", new TableInfo.Column("accountId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncedEvents.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncedEvents.put("localKey", new TableInfo.Column("localKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncedEvents.put("href", new TableInfo.Column("href", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncedEvents.put("etag", new TableInfo.Column("etag", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncedEvents.put("contentHash", new TableInfo.Column("contentHash", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSyncedEvents = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSyncedEvents = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSyncedEvents = new TableInfo("synced_events", _columnsSyncedEvents, _foreignKeysSyncedEvents, _indicesSyncedEvents);
        final TableInfo _existingSyncedEvents = TableInfo.read(db, "synced_events");
        if (!_infoSyncedEvents.equals(_existingSyncedEvents)) {
          return new RoomOpenHelper.ValidationResult(false, "synced_events(de.bellevan.nocturn.data.db.SyncedEventEntity).\n"
                  + " Expected:\n" + _infoSyncedEvents + "\n"
                  + " Found:\n" + _existingSyncedEvents);
        }
        // Three columns. jobs declares no foreign keys of its own, since the key lives on
        // calendar_entries.
        final HashMap<String, TableInfo.Column> _columnsJobs = new HashMap<String, TableInfo.Column>(3);
        _columnsJobs.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJobs.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJobs.put("mode", new TableInfo.Column("mode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysJobs = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesJobs = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoJobs = new TableInfo("jobs", _columnsJobs, _foreignKeysJobs, _indicesJobs);
        final TableInfo _existingJobs = TableInfo.read(db, "jobs");
        if (!_infoJobs.equals(_existingJobs)) {
          return new RoomOpenHelper.ValidationResult(false, "jobs(de.bellevan.nocturn.data.db.JobEntity).\n"
                  + " Expected:\n" + _infoJobs + "\n"
                  + " Found:\n" + _existingJobs);
        }
        // All four columns are NOT NULL, including shiftId.
        final HashMap<String, TableInfo.Column> _columnsManualShiftEntries = new HashMap<String, TableInfo.Column>(4);
        _columnsManualShiftEntries.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsManualShiftEntries.put("jobId", new TableInfo.Column("jobId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsManualShiftEntries.put("shiftId", new TableInfo.Column("shiftId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsManualShiftEntries.put("dateEpochDay", new TableInfo.Column("dateEpochDay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysManualShiftEntries = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesManualShiftEntries = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoManualShiftEntries = new TableInfo("manual_shift_entries", _columnsManualShiftEntries, _foreignKeysManualShiftEntries, _indicesManualShiftEntries);
        final TableInfo _existingManualShiftEntries = TableInfo.read(db, "manual_shift_entries");
        if (!_infoManualShiftEntries.equals(_existingManualShiftEntries)) {
          return new RoomOpenHelper.ValidationResult(false, "manual_shift_entries(de.bellevan.nocturn.data.db.ManualShiftEntryEntity).\n"
                  + " Expected:\n" + _infoManualShiftEntries + "\n"
                  + " Found:\n" + _existingManualShiftEntries);
        }
        // Ten columns, all NOT NULL, covering the lesson's weekday and its time columns.
        final HashMap<String, TableInfo.Column> _columnsLessons = new HashMap<String, TableInfo.Column>(10);
        _columnsLessons.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessons.put("jobId", new TableInfo.Column("jobId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessons.put("weekday", new TableInfo.Column("weekday", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessons.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessons.put("colorArgb", new TableInfo.Column("colorArgb", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessons.put("startHour", new TableInfo.Column("startHour", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessons.put("startMinute", new TableInfo.Column("startMinute", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessons.put("durationMinutes", new TableInfo.Column("durationMinutes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessons.put("earliestWakeOffsetMinutes", new TableInfo.Column("earliestWakeOffsetMinutes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessons.put("latestWakeupOffsetMinutes", new TableInfo.Column("latestWakeupOffsetMinutes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLessons = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLessons = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLessons = new TableInfo("lessons", _columnsLessons, _foreignKeysLessons, _indicesLessons);
        final TableInfo _existingLessons = TableInfo.read(db, "lessons");
        if (!_infoLessons.equals(_existingLessons)) {
          return new RoomOpenHelper.ValidationResult(false, "lessons(de.bellevan.nocturn.data.db.LessonEntity).\n"
                  + " Expected:\n" + _infoLessons + "\n"
                  + " Found:\n" + _existingLessons);
        }
        // Three columns. No constraint is expected on jobId.
        final HashMap<String, TableInfo.Column> _columnsRotations = new HashMap<String, TableInfo.Column>(3);
        _columnsRotations.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRotations.put("jobId", new TableInfo.Column("jobId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRotations.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRotations = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRotations = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRotations = new TableInfo("rotations", _columnsRotations, _foreignKeysRotations, _indicesRotations);
        final TableInfo _existingRotations = TableInfo.read(db, "rotations");
        if (!_infoRotations.equals(_existingRotations)) {
          return new RoomOpenHelper.ValidationResult(false, "rotations(de.bellevan.nocturn.data.db.RotationEntity).\n"
                  + " Expected:\n" + _infoRotations + "\n"
                  + " Found:\n" + _existingRotations);
        }
        // shiftId is the only nullable column, which matches the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsRotationDays = new HashMap<String, TableInfo.Column>(4);
        _columnsRotationDays.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRotationDays.put("rotationId", new TableInfo.Column("rotationId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRotationDays.put("dayIndex", new TableInfo.Column("dayIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRotationDays.put("shiftId", new TableInfo.Column("shiftId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRotationDays = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRotationDays = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRotationDays = new TableInfo("rotation_days", _columnsRotationDays, _foreignKeysRotationDays, _indicesRotationDays);
        final TableInfo _existingRotationDays = TableInfo.read(db, "rotation_days");
        if (!_infoRotationDays.equals(_existingRotationDays)) {
          return new RoomOpenHelper.ValidationResult(false, "rotation_days(de.bellevan.nocturn.data.db.RotationDayEntity).\n"
                  + " Expected:\n" + _infoRotationDays + "\n"
                  + " Found:\n" + _existingRotationDays);
        }
        // Five columns, with shiftId as the only nullable one.
        final HashMap<String, TableInfo.Column> _columnsCalendarEntries = new HashMap<String, TableInfo.Column>(5);
        _columnsCalendarEntries.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEntries.put("jobId", new TableInfo.Column("jobId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEntries.put("rotationId", new TableInfo.Column("rotationId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEntries.put("dateEpochDay", new TableInfo.Column("dateEpochDay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEntries.put("shiftId", new TableInfo.Column("shiftId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCalendarEntries = new HashSet<TableInfo.ForeignKey>(1);
        // Arguments are the referenced table, the on-delete action, the on-update action, the
        // local columns and the referenced columns. A migration that rebuilds calendar_entries
        // must recreate this key with CASCADE on delete, or validation fails.
        _foreignKeysCalendarEntries.add(new TableInfo.ForeignKey("jobs", "CASCADE", "NO ACTION", Arrays.asList("jobId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesCalendarEntries = new HashSet<TableInfo.Index>(1);
        // Expected as non-unique over dateEpochDay then jobId, both ascending, with the same name
        // as in createAllTables.
        _indicesCalendarEntries.add(new TableInfo.Index("index_calendar_entries_dateEpochDay_jobId", false, Arrays.asList("dateEpochDay", "jobId"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoCalendarEntries = new TableInfo("calendar_entries", _columnsCalendarEntries, _foreignKeysCalendarEntries, _indicesCalendarEntries);
        final TableInfo _existingCalendarEntries = TableInfo.read(db, "calendar_entries");
        if (!_infoCalendarEntries.equals(_existingCalendarEntries)) {
          return new RoomOpenHelper.ValidationResult(false, "calendar_entries(de.bellevan.nocturn.data.db.CalendarEntryEntity).\n"
                  + " Expected:\n" + _infoCalendarEntries + "\n"
                  + " Found:\n" + _existingCalendarEntries);
        }
        // Five columns, all NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsIobrokerAccounts = new HashMap<String, TableInfo.Column>(5);
        _columnsIobrokerAccounts.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIobrokerAccounts.put("host", new TableInfo.Column("host", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIobrokerAccounts.put("port", new TableInfo.Column("port", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIobrokerAccounts.put("useHttps", new TableInfo.Column("useHttps", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIobrokerAccounts.put("username", new TableInfo.Column("username", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIobrokerAccounts = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIobrokerAccounts = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoIobrokerAccounts = new TableInfo("iobroker_accounts", _columnsIobrokerAccounts, _foreignKeysIobrokerAccounts, _indicesIobrokerAccounts);
        final TableInfo _existingIobrokerAccounts = TableInfo.read(db, "iobroker_accounts");
        if (!_infoIobrokerAccounts.equals(_existingIobrokerAccounts)) {
          return new RoomOpenHelper.ValidationResult(false, "iobroker_accounts(de.bellevan.nocturn.data.db.IoBrokerAccountEntity).\n"
                  + " Expected:\n" + _infoIobrokerAccounts + "\n"
                  + " Found:\n" + _existingIobrokerAccounts);
        }
        // Reached only when all fifteen tables match their expected descriptions.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "378ac1e35e79887dc1e262587419359e", "77c616af88eb349886f8bf649c64a97e");
    // The helper configuration takes the file name from the builder's configuration and routes the
    // create, upgrade and open events through the RoomOpenHelper above. A null name gives an
    // in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory comes from the builder's configuration. The returned helper opens no connection
    // until a readable or writable database is first requested.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Lists the tables whose changes observers can react to. The names must match the CREATE
  // statements exactly. The shadow-table and view maps are empty because the schema has no FTS
  // tables and no views.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "shifts","alarms","caldav_accounts","appointments","holiday_settings","holidays","tasks","synced_events","jobs","manual_shift_entries","lessons","rotations","rotation_days","calendar_entries","iobroker_accounts");
  }

  // Empties all fifteen tables while keeping the schema and room_master_table. Because most tables
  // use AUTOINCREMENT, SQLite keeps their sequence counters: if shifts last used id 57, the next
  // insert after clearing gets 58.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // One transaction means either every table ends up empty or, if any DELETE throws, every
      // table keeps its rows.
      super.beginTransaction();
      // Deferred, so deleting jobs before calendar_entries does not trip the foreign key.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `shifts`");
      _db.execSQL("DELETE FROM `alarms`");
      _db.execSQL("DELETE FROM `caldav_accounts`");
      _db.execSQL("DELETE FROM `appointments`");
      _db.execSQL("DELETE FROM `holiday_settings`");
      _db.execSQL("DELETE FROM `holidays`");
      _db.execSQL("DELETE FROM `tasks`");
      _db.execSQL("DELETE FROM `synced_events`");
      _db.execSQL("DELETE FROM `jobs`");
      _db.execSQL("DELETE FROM `manual_shift_entries`");
      _db.execSQL("DELETE FROM `lessons`");
      _db.execSQL("DELETE FROM `rotations`");
      _db.execSQL("DELETE FROM `rotation_days`");
      _db.execSQL("DELETE FROM `calendar_entries`");
      _db.execSQL("DELETE FROM `iobroker_accounts`");
      // Only marks the transaction as successful. The commit itself happens in endTransaction
      // inside the finally block.
      super.setTransactionSuccessful();
    } finally {
      // Commits if the transaction was marked successful and rolls back otherwise. It runs on both
      // paths.
      super.endTransaction();
      // Forces the write-ahead log into the main file before VACUUM. It runs even after a failed
      // delete. The returned cursor is closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If a caller's outer transaction is still open, the
      // file is left uncompacted.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the converter classes its implementation needs. RoomDatabase checks
  // this map against the converters supplied to the builder when the database is set up.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ShiftDao.class, ShiftDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AlarmDao.class, AlarmDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CalDavAccountDao.class, CalDavAccountDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AppointmentDao.class, AppointmentDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(HolidaySettingsDao.class, HolidaySettingsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(HolidayDao.class, HolidayDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TaskDao.class, TaskDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SyncedEventDao.class, SyncedEventDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(JobDao.class, JobDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ManualShiftEntryDao.class, ManualShiftEntryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(LessonDao.class, LessonDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RotationDao.class, RotationDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CalendarEntryDao.class, CalendarEntryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(IoBrokerAccountDao.class, IoBrokerAccountDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // No auto-migration specs are declared, so the builder needs no spec instances.
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // No automatic migrations exist. Moving an older file to version 9 depends on migrations added
  // to the builder or on its fallback setting.
  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Takes the unlocked fast path once the field is set. Otherwise it locks this object, a lock
  // shared by all fourteen getters, and checks again so that two threads racing here build only
  // one instance.
  @Override
  public ShiftDao shiftDao() {
    if (_shiftDao != null) {
      return _shiftDao;
    } else {
      synchronized(this) {
        if(_shiftDao == null) {
          _shiftDao = new ShiftDao_Impl(this);
        }
        // Returns from inside the lock, so the caller always gets the instance this thread either
        // built or found.
        return _shiftDao;
      }
    }
  }

  // Same double-checked pattern as shiftDao(). The AlarmDao_Impl it creates is bound to this
  // database object.
  @Override
  public AlarmDao alarmDao() {
    if (_alarmDao != null) {
      return _alarmDao;
    } else {
      synchronized(this) {
        if(_alarmDao == null) {
          _alarmDao = new AlarmDao_Impl(this);
        }
        return _alarmDao;
      }
    }
  }

  @Override
  public CalDavAccountDao calDavAccountDao() {
    if (_calDavAccountDao != null) {
      return _calDavAccountDao;
    } else {
      synchronized(this) {
        if(_calDavAccountDao == null) {
          _calDavAccountDao = new CalDavAccountDao_Impl(this);
        }
        return _calDavAccountDao;
      }
    }
  }

  @Override
  public AppointmentDao appointmentDao() {
    if (_appointmentDao != null) {
      return _appointmentDao;
    } else {
      synchronized(this) {
        if(_appointmentDao == null) {
          _appointmentDao = new AppointmentDao_Impl(this);
        }
        return _appointmentDao;
      }
    }
  }

  @Override
  public HolidaySettingsDao holidaySettingsDao() {
    if (_holidaySettingsDao != null) {
      return _holidaySettingsDao;
    } else {
      synchronized(this) {
        if(_holidaySettingsDao == null) {
          _holidaySettingsDao = new HolidaySettingsDao_Impl(this);
        }
        return _holidaySettingsDao;
      }
    }
  }

  @Override
  public HolidayDao holidayDao() {
    if (_holidayDao != null) {
      return _holidayDao;
    } else {
      synchronized(this) {
        if(_holidayDao == null) {
          _holidayDao = new HolidayDao_Impl(this);
        }
        return _holidayDao;
      }
    }
  }

  @Override
  public TaskDao taskDao() {
    if (_taskDao != null) {
      return _taskDao;
    } else {
      synchronized(this) {
        if(_taskDao == null) {
          _taskDao = new TaskDao_Impl(this);
        }
        return _taskDao;
      }
    }
  }

  @Override
  public SyncedEventDao syncedEventDao() {
    if (_syncedEventDao != null) {
      return _syncedEventDao;
    } else {
      synchronized(this) {
        if(_syncedEventDao == null) {
          _syncedEventDao = new SyncedEventDao_Impl(this);
        }
        return _syncedEventDao;
      }
    }
  }

  // Creates JobDao_Impl on first use. Deletes it runs reach calendar_entries through the cascade
  // only because onOpen enabled foreign keys.
  @Override
  public JobDao jobDao() {
    if (_jobDao != null) {
      return _jobDao;
    } else {
      synchronized(this) {
        if(_jobDao == null) {
          _jobDao = new JobDao_Impl(this);
        }
        return _jobDao;
      }
    }
  }

  @Override
  public ManualShiftEntryDao manualShiftEntryDao() {
    if (_manualShiftEntryDao != null) {
      return _manualShiftEntryDao;
    } else {
      synchronized(this) {
        if(_manualShiftEntryDao == null) {
          _manualShiftEntryDao = new ManualShiftEntryDao_Impl(this);
        }
        return _manualShiftEntryDao;
      }
    }
  }

  @Override
  public LessonDao lessonDao() {
    if (_lessonDao != null) {
      return _lessonDao;
    } else {
      synchronized(this) {
        if(_lessonDao == null) {
          _lessonDao = new LessonDao_Impl(this);
        }
        return _lessonDao;
      }
    }
  }

  @Override
  public RotationDao rotationDao() {
    if (_rotationDao != null) {
      return _rotationDao;
    } else {
      synchronized(this) {
        if(_rotationDao == null) {
          _rotationDao = new RotationDao_Impl(this);
        }
        return _rotationDao;
      }
    }
  }

  // Same pattern. Its DAO works on the only table with a foreign key and a composite index.
  @Override
  public CalendarEntryDao calendarEntryDao() {
    if (_calendarEntryDao != null) {
      return _calendarEntryDao;
    } else {
      synchronized(this) {
        if(_calendarEntryDao == null) {
          _calendarEntryDao = new CalendarEntryDao_Impl(this);
        }
        return _calendarEntryDao;
      }
    }
  }

  // Last getter. The shared lock is only contended during first calls, because later calls return
  // from the unlocked check.
  @Override
  public IoBrokerAccountDao ioBrokerAccountDao() {
    if (_ioBrokerAccountDao != null) {
      return _ioBrokerAccountDao;
    } else {
      synchronized(this) {
        if(_ioBrokerAccountDao == null) {
          _ioBrokerAccountDao = new IoBrokerAccountDao_Impl(this);
        }
        return _ioBrokerAccountDao;
      }
    }
  }
}
