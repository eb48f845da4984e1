/*
 * Implements the alarm queries on a RoomDatabase. Three statement adapters, built once in the
 * constructor, turn an AlarmEntity into bound parameters for insert, update and delete, and each
 * read method turns cursor rows back into AlarmEntity objects column by column. Writes run inside
 * their own transaction through CoroutinesRoom.execute, while reads run without one. observeAll
 * returns a Flow that re-runs its query whenever the alarms table changes. Nullable columns are
 * bound and read through explicit null checks, enabled is stored as 0 or 1, and the two private
 * helpers convert AlarmDateMode to and from text.
 */
package de.bellevan.nocturn.data.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import de.bellevan.nocturn.alarm.AlarmDateMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Room data access for alarms. dateMode is stored as its enum constant's name, so renaming a
 * constant makes stored rows unreadable.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AlarmDao_Impl implements AlarmDao {
  // The single database used by every adapter and query in this class, and all transactions below
  // are opened and closed on it.
  private final RoomDatabase db;

  // Built once and reused for every insert. Its statement binds fifteen parameters in the order of
  // its INSERT column list.
  private final EntityInsertionAdapter<AlarmEntity> alarmInsertionAdapter;

  // Used only by delete. It binds just the id, so the other fields of the entity passed in play no
  // part.
  private final EntityDeletionOrUpdateAdapter<AlarmEntity> alarmDeletionAdapter;

  // Used only by update. It binds all fifteen columns plus the id again for the WHERE clause,
  // sixteen parameters in total.
  private final EntityDeletionOrUpdateAdapter<AlarmEntity> alarmUpdateAdapter;

  // All three adapters are created eagerly here and hold the same database, so statement text and
  // bind order are fixed for the life of the object.
  public AlarmDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.alarmInsertionAdapter = new EntityInsertionAdapter<AlarmEntity>(__db) {
      @Override
      protected String createQuery() {
        // nullif maps id 0 to NULL so SQLite assigns a fresh id. A non-zero id that already exists
        // makes OR ABORT fail the insert.
        return "INSERT OR ABORT INTO `alarms` (`id`,`hour`,`minute`,`enabled`,`label`,`repeatDays`,`soundUri`,`rotationId`,`timetableJobId`,`autoShiftWakeupEpochDay`,`dateMode`,`autoDismissMinutes`,`lampDataPointId`,`lampDataPointName`,`lampBri`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Parameter positions must follow the column list in createQuery exactly: 1 is id, 11 is
      // dateMode, 15 is lampBri. A column added to the SQL without shifting these numbers would
      // write values into the wrong columns.
      @Override
      protected void bind(SupportSQLiteStatement statement, AlarmEntity entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getHour());
        statement.bindLong(3, entity.getMinute());
        // Booleans are stored as integers, true as 1 and false as 0, and the readers below turn
        // any non-zero value back into true.
        final int _tmp = entity.getEnabled() ? 1 : 0;
        statement.bindLong(4, _tmp);
        // label goes straight to bindString with no null branch, unlike soundUri and the other
        // optional columns that follow.
        statement.bindString(5, entity.getLabel());
        statement.bindLong(6, entity.getRepeatDays());
        // Each optional column binds SQL NULL when its property is null, so the row stores NULL
        // rather than some default text or 0.
        if (entity.getSoundUri() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getSoundUri());
        }
        if (entity.getRotationId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.getRotationId());
        }
        if (entity.getTimetableJobId() == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, entity.getTimetableJobId());
        }
        // A NULL epoch day here is what keeps an alarm out of getAutoShiftWakeupAlarm, whose query
        // only matches rows where this column IS NOT NULL.
        if (entity.getAutoShiftWakeupEpochDay() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.getAutoShiftWakeupEpochDay());
        }
        // Bound as text from alarmDateModeToString and read back through alarmDateModeFromString.
        // Both helpers must list the same constants, or stored rows fail to load.
        statement.bindString(11, alarmDateModeToString(entity.getDateMode()));
        statement.bindLong(12, entity.getAutoDismissMinutes());
        if (entity.getLampDataPointId() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getLampDataPointId());
        }
        if (entity.getLampDataPointName() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getLampDataPointName());
        }
        statement.bindLong(15, entity.getLampBri());
      }
    };
    // Deletes by id alone, so an entity whose id has no row deletes nothing and raises no error.
    this.alarmDeletionAdapter = new EntityDeletionOrUpdateAdapter<AlarmEntity>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `alarms` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, AlarmEntity entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    // Rewrites every column of the row whose id matches, with the full set of values taken from
    // the entity.
    this.alarmUpdateAdapter = new EntityDeletionOrUpdateAdapter<AlarmEntity>(__db) {
      @Override
      protected String createQuery() {
        // OR ABORT makes a constraint violation throw and undo this statement. Because update then
        // never reaches setTransactionSuccessful, the whole transaction is rolled back.
        return "UPDATE OR ABORT `alarms` SET `id` = ?,`hour` = ?,`minute` = ?,`enabled` = ?,`label` = ?,`repeatDays` = ?,`soundUri` = ?,`rotationId` = ?,`timetableJobId` = ?,`autoShiftWakeupEpochDay` = ?,`dateMode` = ?,`autoDismissMinutes` = ?,`lampDataPointId` = ?,`lampDataPointName` = ?,`lampBri` = ? WHERE `id` = ?";
      }

      // Positions 1 to 15 follow the same column order as the insert binding, and 16 feeds the
      // WHERE clause. The SQL text and these positions have to change together.
      @Override
      protected void bind(SupportSQLiteStatement statement, AlarmEntity entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getHour());
        statement.bindLong(3, entity.getMinute());
        final int _tmp = entity.getEnabled() ? 1 : 0;
        statement.bindLong(4, _tmp);
        statement.bindString(5, entity.getLabel());
        statement.bindLong(6, entity.getRepeatDays());
        if (entity.getSoundUri() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getSoundUri());
        }
        if (entity.getRotationId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.getRotationId());
        }
        if (entity.getTimetableJobId() == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, entity.getTimetableJobId());
        }
        if (entity.getAutoShiftWakeupEpochDay() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.getAutoShiftWakeupEpochDay());
        }
        statement.bindString(11, alarmDateModeToString(entity.getDateMode()));
        statement.bindLong(12, entity.getAutoDismissMinutes());
        if (entity.getLampDataPointId() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getLampDataPointId());
        }
        if (entity.getLampDataPointName() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getLampDataPointName());
        }
        statement.bindLong(15, entity.getLampBri());
        // The same id is bound as the new value and as the key, so SET id changes nothing and
        // update can never move an alarm to another id. For example, an entity with id 7 rewrites
        // row 7 only.
        statement.bindLong(16, entity.getId());
      }
    };
  }

  // CoroutinesRoom.execute suspends the caller while the callable runs on the database's
  // background executor. Callers must use the returned Long, since nothing here writes the new id
  // back into alarm.
  @Override
  public Object insert(final AlarmEntity alarm, final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        db.beginTransaction();
        try {
          // Returns the stored row id, including the one SQLite chose for id 0.
          Long _result = alarmInsertionAdapter.insertAndReturnId(alarm);
          // endTransaction in the finally block commits only if this line was reached. An
          // exception from the insert, such as the OR ABORT failure on a duplicate id, therefore
          // rolls everything back before it propagates.
          db.setTransactionSuccessful();
          return _result;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  // Same transaction pattern as insert. The row count from handle is dropped, so deleting an alarm
  // that is not stored completes normally.
  @Override
  public Object delete(final AlarmEntity alarm, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          alarmDeletionAdapter.handle(alarm);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  // Same transaction pattern. The count of changed rows is dropped too, so updating an alarm whose
  // id is not stored changes nothing and reports nothing.
  @Override
  public Object update(final AlarmEntity alarm, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          alarmUpdateAdapter.handle(alarm);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  // Returns a cold Flow. createFlow runs the callable on collection and again each time a write
  // invalidates the alarms table, so every emission is a complete fresh list, not a change set.
  @Override
  public Flow<List<AlarmEntity>> observeAll() {
    final String _sql = "SELECT * FROM alarms ORDER BY hour, minute";
    // Acquired once and reused for every re-run of the query, which is why it is released in
    // finalize rather than after each read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false means the read runs outside a transaction. The table array limits invalidation to
    // writes on alarms, so changes to other tables emit nothing here.
    return CoroutinesRoom.createFlow(db, false, new String[] {"alarms"}, new Callable<List<AlarmEntity>>() {
      @Override
      public List<AlarmEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Column indexes are looked up by name on each run, so the physical column order of the
          // table does not matter. A missing column makes the lookup throw.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfHour = CursorUtil.getColumnIndexOrThrow(_cursor, "hour");
          final int _cursorIndexOfMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "minute");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
          final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
          final int _cursorIndexOfRepeatDays = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatDays");
          final int _cursorIndexOfSoundUri = CursorUtil.getColumnIndexOrThrow(_cursor, "soundUri");
          final int _cursorIndexOfRotationId = CursorUtil.getColumnIndexOrThrow(_cursor, "rotationId");
          final int _cursorIndexOfTimetableJobId = CursorUtil.getColumnIndexOrThrow(_cursor, "timetableJobId");
          final int _cursorIndexOfAutoShiftWakeupEpochDay = CursorUtil.getColumnIndexOrThrow(_cursor, "autoShiftWakeupEpochDay");
          final int _cursorIndexOfDateMode = CursorUtil.getColumnIndexOrThrow(_cursor, "dateMode");
          final int _cursorIndexOfAutoDismissMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "autoDismissMinutes");
          final int _cursorIndexOfLampDataPointId = CursorUtil.getColumnIndexOrThrow(_cursor, "lampDataPointId");
          final int _cursorIndexOfLampDataPointName = CursorUtil.getColumnIndexOrThrow(_cursor, "lampDataPointName");
          final int _cursorIndexOfLampBri = CursorUtil.getColumnIndexOrThrow(_cursor, "lampBri");
          // Presized to the row count, and an empty table gives an empty list, never null. Rows
          // keep the SQL order, so 06:30 comes before 07:05, and 07:05 before 22:00.
          final List<AlarmEntity> _result = new ArrayList<AlarmEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AlarmEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final int _tmpHour;
            _tmpHour = _cursor.getInt(_cursorIndexOfHour);
            final int _tmpMinute;
            _tmpMinute = _cursor.getInt(_cursorIndexOfMinute);
            final boolean _tmpEnabled;
            final int _tmp;
            // Reads the 1 or 0 written by bind, and any non-zero value counts as enabled.
            _tmp = _cursor.getInt(_cursorIndexOfEnabled);
            _tmpEnabled = _tmp != 0;
            final String _tmpLabel;
            _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
            final int _tmpRepeatDays;
            _tmpRepeatDays = _cursor.getInt(_cursorIndexOfRepeatDays);
            final String _tmpSoundUri;
            if (_cursor.isNull(_cursorIndexOfSoundUri)) {
              _tmpSoundUri = null;
            } else {
              _tmpSoundUri = _cursor.getString(_cursorIndexOfSoundUri);
            }
            final Long _tmpRotationId;
            // Each optional column is checked with isNull first, because getLong on a NULL column
            // gives 0 and would turn a missing rotationId into rotation 0.
            if (_cursor.isNull(_cursorIndexOfRotationId)) {
              _tmpRotationId = null;
            } else {
              _tmpRotationId = _cursor.getLong(_cursorIndexOfRotationId);
            }
            final Long _tmpTimetableJobId;
            if (_cursor.isNull(_cursorIndexOfTimetableJobId)) {
              _tmpTimetableJobId = null;
            } else {
              _tmpTimetableJobId = _cursor.getLong(_cursorIndexOfTimetableJobId);
            }
            final Long _tmpAutoShiftWakeupEpochDay;
            if (_cursor.isNull(_cursorIndexOfAutoShiftWakeupEpochDay)) {
              _tmpAutoShiftWakeupEpochDay = null;
            } else {
              _tmpAutoShiftWakeupEpochDay = _cursor.getLong(_cursorIndexOfAutoShiftWakeupEpochDay);
            }
            final AlarmDateMode _tmpDateMode;
            // Text that is not one of the three constant names throws out of call, so one
            // unreadable row fails the whole emission instead of being skipped.
            _tmpDateMode = alarmDateModeFromString(_cursor.getString(_cursorIndexOfDateMode));
            final int _tmpAutoDismissMinutes;
            _tmpAutoDismissMinutes = _cursor.getInt(_cursorIndexOfAutoDismissMinutes);
            final String _tmpLampDataPointId;
            if (_cursor.isNull(_cursorIndexOfLampDataPointId)) {
              _tmpLampDataPointId = null;
            } else {
              _tmpLampDataPointId = _cursor.getString(_cursorIndexOfLampDataPointId);
            }
            final String _tmpLampDataPointName;
            if (_cursor.isNull(_cursorIndexOfLampDataPointName)) {
              _tmpLampDataPointName = null;
            } else {
              _tmpLampDataPointName = _cursor.getString(_cursorIndexOfLampDataPointName);
            }
            final int _tmpLampBri;
            _tmpLampBri = _cursor.getInt(_cursorIndexOfLampBri);
            // Arguments are passed by position, so their order must follow the AlarmEntity
            // constructor's parameters.
            _item = new AlarmEntity(_tmpId,_tmpHour,_tmpMinute,_tmpEnabled,_tmpLabel,_tmpRepeatDays,_tmpSoundUri,_tmpRotationId,_tmpTimetableJobId,_tmpAutoShiftWakeupEpochDay,_tmpDateMode,_tmpAutoDismissMinutes,_tmpLampDataPointId,_tmpLampDataPointName,_tmpLampBri);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when a column lookup or conversion throws.
          // The statement stays acquired for the next re-run.
          _cursor.close();
        }
      }

      // Returns the shared statement to Room's pool only when this callable is garbage collected,
      // that is, once the Flow and its re-runs are no longer referenced.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Suspends until the single-row lookup finishes. The statement is acquired per call because the
  // id is bound into it.
  @Override
  public Object getById(final long id, final Continuation<? super AlarmEntity> $completion) {
    final String _sql = "SELECT * FROM alarms WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // SQLite parameter indexes start at 1, matching the single ? in the SQL.
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<AlarmEntity>() {
      @Override
      public AlarmEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfHour = CursorUtil.getColumnIndexOrThrow(_cursor, "hour");
          final int _cursorIndexOfMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "minute");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
          final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
          final int _cursorIndexOfRepeatDays = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatDays");
          final int _cursorIndexOfSoundUri = CursorUtil.getColumnIndexOrThrow(_cursor, "soundUri");
          final int _cursorIndexOfRotationId = CursorUtil.getColumnIndexOrThrow(_cursor, "rotationId");
          final int _cursorIndexOfTimetableJobId = CursorUtil.getColumnIndexOrThrow(_cursor, "timetableJobId");
          final int _cursorIndexOfAutoShiftWakeupEpochDay = CursorUtil.getColumnIndexOrThrow(_cursor, "autoShiftWakeupEpochDay");
          final int _cursorIndexOfDateMode = CursorUtil.getColumnIndexOrThrow(_cursor, "dateMode");
          final int _cursorIndexOfAutoDismissMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "autoDismissMinutes");
          final int _cursorIndexOfLampDataPointId = CursorUtil.getColumnIndexOrThrow(_cursor, "lampDataPointId");
          final int _cursorIndexOfLampDataPointName = CursorUtil.getColumnIndexOrThrow(_cursor, "lampDataPointName");
          final int _cursorIndexOfLampBri = CursorUtil.getColumnIndexOrThrow(_cursor, "lampBri");
          final AlarmEntity _result;
          // moveToFirst is false when no row has the id, so the result is null. Otherwise only the
          // first row is read.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final int _tmpHour;
            _tmpHour = _cursor.getInt(_cursorIndexOfHour);
            final int _tmpMinute;
            _tmpMinute = _cursor.getInt(_cursorIndexOfMinute);
            final boolean _tmpEnabled;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfEnabled);
            _tmpEnabled = _tmp != 0;
            final String _tmpLabel;
            _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
            final int _tmpRepeatDays;
            _tmpRepeatDays = _cursor.getInt(_cursorIndexOfRepeatDays);
            final String _tmpSoundUri;
            if (_cursor.isNull(_cursorIndexOfSoundUri)) {
              _tmpSoundUri = null;
            } else {
              _tmpSoundUri = _cursor.getString(_cursorIndexOfSoundUri);
            }
            final Long _tmpRotationId;
            if (_cursor.isNull(_cursorIndexOfRotationId)) {
              _tmpRotationId = null;
            } else {
              _tmpRotationId = _cursor.getLong(_cursorIndexOfRotationId);
            }
            final Long _tmpTimetableJobId;
            if (_cursor.isNull(_cursorIndexOfTimetableJobId)) {
              _tmpTimetableJobId = null;
            } else {
              _tmpTimetableJobId = _cursor.getLong(_cursorIndexOfTimetableJobId);
            }
            final Long _tmpAutoShiftWakeupEpochDay;
            if (_cursor.isNull(_cursorIndexOfAutoShiftWakeupEpochDay)) {
              _tmpAutoShiftWakeupEpochDay = null;
            } else {
              _tmpAutoShiftWakeupEpochDay = _cursor.getLong(_cursorIndexOfAutoShiftWakeupEpochDay);
            }
            final AlarmDateMode _tmpDateMode;
            // An unknown dateMode text throws rather than returning null, so a null result from
            // this method always means no row matched.
            _tmpDateMode = alarmDateModeFromString(_cursor.getString(_cursorIndexOfDateMode));
            final int _tmpAutoDismissMinutes;
            _tmpAutoDismissMinutes = _cursor.getInt(_cursorIndexOfAutoDismissMinutes);
            final String _tmpLampDataPointId;
            if (_cursor.isNull(_cursorIndexOfLampDataPointId)) {
              _tmpLampDataPointId = null;
            } else {
              _tmpLampDataPointId = _cursor.getString(_cursorIndexOfLampDataPointId);
            }
            final String _tmpLampDataPointName;
            if (_cursor.isNull(_cursorIndexOfLampDataPointName)) {
              _tmpLampDataPointName = null;
            } else {
              _tmpLampDataPointName = _cursor.getString(_cursorIndexOfLampDataPointName);
            }
            final int _tmpLampBri;
            _tmpLampBri = _cursor.getInt(_cursorIndexOfLampBri);
            _result = new AlarmEntity(_tmpId,_tmpHour,_tmpMinute,_tmpEnabled,_tmpLabel,_tmpRepeatDays,_tmpSoundUri,_tmpRotationId,_tmpTimetableJobId,_tmpAutoShiftWakeupEpochDay,_tmpDateMode,_tmpAutoDismissMinutes,_tmpLampDataPointId,_tmpLampDataPointName,_tmpLampBri);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Unlike in observeAll, the statement serves one run only, so it is released right after
          // the cursor closes.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // There is no ORDER BY, so if several alarms carry an autoShiftWakeupEpochDay, SQLite decides
  // which of them comes back. LIMIT 1 keeps it to one.
  @Override
  public Object getAutoShiftWakeupAlarm(final Continuation<? super AlarmEntity> $completion) {
    final String _sql = "SELECT * FROM alarms WHERE autoShiftWakeupEpochDay IS NOT NULL LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<AlarmEntity>() {
      @Override
      public AlarmEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfHour = CursorUtil.getColumnIndexOrThrow(_cursor, "hour");
          final int _cursorIndexOfMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "minute");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
          final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
          final int _cursorIndexOfRepeatDays = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatDays");
          final int _cursorIndexOfSoundUri = CursorUtil.getColumnIndexOrThrow(_cursor, "soundUri");
          final int _cursorIndexOfRotationId = CursorUtil.getColumnIndexOrThrow(_cursor, "rotationId");
          final int _cursorIndexOfTimetableJobId = CursorUtil.getColumnIndexOrThrow(_cursor, "timetableJobId");
          final int _cursorIndexOfAutoShiftWakeupEpochDay = CursorUtil.getColumnIndexOrThrow(_cursor, "autoShiftWakeupEpochDay");
          final int _cursorIndexOfDateMode = CursorUtil.getColumnIndexOrThrow(_cursor, "dateMode");
          final int _cursorIndexOfAutoDismissMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "autoDismissMinutes");
          final int _cursorIndexOfLampDataPointId = CursorUtil.getColumnIndexOrThrow(_cursor, "lampDataPointId");
          final int _cursorIndexOfLampDataPointName = CursorUtil.getColumnIndexOrThrow(_cursor, "lampDataPointName");
          final int _cursorIndexOfLampBri = CursorUtil.getColumnIndexOrThrow(_cursor, "lampBri");
          final AlarmEntity _result;
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final int _tmpHour;
            _tmpHour = _cursor.getInt(_cursorIndexOfHour);
            final int _tmpMinute;
            _tmpMinute = _cursor.getInt(_cursorIndexOfMinute);
            final boolean _tmpEnabled;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfEnabled);
            _tmpEnabled = _tmp != 0;
            final String _tmpLabel;
            _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
            final int _tmpRepeatDays;
            _tmpRepeatDays = _cursor.getInt(_cursorIndexOfRepeatDays);
            final String _tmpSoundUri;
            if (_cursor.isNull(_cursorIndexOfSoundUri)) {
              _tmpSoundUri = null;
            } else {
              _tmpSoundUri = _cursor.getString(_cursorIndexOfSoundUri);
            }
            final Long _tmpRotationId;
            if (_cursor.isNull(_cursorIndexOfRotationId)) {
              _tmpRotationId = null;
            } else {
              _tmpRotationId = _cursor.getLong(_cursorIndexOfRotationId);
            }
            final Long _tmpTimetableJobId;
            if (_cursor.isNull(_cursorIndexOfTimetableJobId)) {
              _tmpTimetableJobId = null;
            } else {
              _tmpTimetableJobId = _cursor.getLong(_cursorIndexOfTimetableJobId);
            }
            final Long _tmpAutoShiftWakeupEpochDay;
            if (_cursor.isNull(_cursorIndexOfAutoShiftWakeupEpochDay)) {
              _tmpAutoShiftWakeupEpochDay = null;
            } else {
              // The value is always non-null in this method, since the WHERE clause excludes NULL
              // rows, yet it is still read through the isNull check.
              _tmpAutoShiftWakeupEpochDay = _cursor.getLong(_cursorIndexOfAutoShiftWakeupEpochDay);
            }
            final AlarmDateMode _tmpDateMode;
            _tmpDateMode = alarmDateModeFromString(_cursor.getString(_cursorIndexOfDateMode));
            final int _tmpAutoDismissMinutes;
            _tmpAutoDismissMinutes = _cursor.getInt(_cursorIndexOfAutoDismissMinutes);
            final String _tmpLampDataPointId;
            if (_cursor.isNull(_cursorIndexOfLampDataPointId)) {
              _tmpLampDataPointId = null;
            } else {
              _tmpLampDataPointId = _cursor.getString(_cursorIndexOfLampDataPointId);
            }
            final String _tmpLampDataPointName;
            if (_cursor.isNull(_cursorIndexOfLampDataPointName)) {
              _tmpLampDataPointName = null;
            } else {
              _tmpLampDataPointName = _cursor.getString(_cursorIndexOfLampDataPointName);
            }
            final int _tmpLampBri;
            _tmpLampBri = _cursor.getInt(_cursorIndexOfLampBri);
            _result = new AlarmEntity(_tmpId,_tmpHour,_tmpMinute,_tmpEnabled,_tmpLabel,_tmpRepeatDays,_tmpSoundUri,_tmpRotationId,_tmpTimetableJobId,_tmpAutoShiftWakeupEpochDay,_tmpDateMode,_tmpAutoDismissMinutes,_tmpLampDataPointId,_tmpLampDataPointName,_tmpLampBri);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Empty because dateMode is converted by the two private helpers below instead of a registered
  // TypeConverter class.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Maps each constant to its exact name, so ONE_TIME becomes the text ONE_TIME. Default is only
  // reached by a constant added to AlarmDateMode without a case here, and a null value throws
  // before any case is tried.
  private String alarmDateModeToString(final AlarmDateMode _value) {
    switch (_value) {
      case WEEKDAYS: return "WEEKDAYS";
      case ONE_TIME: return "ONE_TIME";
      case DATE_RANGE: return "DATE_RANGE";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  // Matching is exact and case-sensitive, so one_time or Weekdays reaches default and throws. A
  // NULL column value also throws, since switching on a null String raises NullPointerException.
  private AlarmDateMode alarmDateModeFromString(final String _value) {
    switch (_value) {
      case "WEEKDAYS": return AlarmDateMode.WEEKDAYS;
      case "ONE_TIME": return AlarmDateMode.ONE_TIME;
      case "DATE_RANGE": return AlarmDateMode.DATE_RANGE;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }
}
