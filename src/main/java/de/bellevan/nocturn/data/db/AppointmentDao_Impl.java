/*
 * Implements AppointmentDao on SQLite through Room, moving rows of the appointments table to and
 * from AppointmentEntity objects. Writes use three statement adapters built once in the
 * constructor. Each write runs inside its own transaction on Room's executor, so a failing
 * statement rolls back and leaves the table as it was. One-shot reads take a pooled query, map the
 * cursor row by row and release the query when done. observeRange hands its query to a Flow that
 * re-runs it after every change to the appointments table and keeps it until the Flow's block is
 * garbage collected. Booleans travel as 0 and 1, and a missing reminder as SQL NULL.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Room data access for appointments. Day arguments count days since the epoch, and the range
 * query returns every appointment that overlaps the range.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppointmentDao_Impl implements AppointmentDao {
  // Database that every adapter, query and transaction in this class runs against.
  private final RoomDatabase db;

  // Insert statement, compiled once and reused for every insert call.
  private final EntityInsertionAdapter<AppointmentEntity> appointmentInsertionAdapter;

  // Delete statement that matches on the id alone.
  private final EntityDeletionOrUpdateAdapter<AppointmentEntity> appointmentDeletionAdapter;

  // Update statement that rewrites all thirteen columns of the row carrying the entity's id.
  private final EntityDeletionOrUpdateAdapter<AppointmentEntity> appointmentUpdateAdapter;

  // Builds the three write adapters up front. Their SQL column order and the bind indexes that
  // follow must stay in step with AppointmentEntity, or values land in the wrong column.
  public AppointmentDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.appointmentInsertionAdapter = new EntityInsertionAdapter<AppointmentEntity>(__db) {
      @Override
      protected String createQuery() {
        // nullif turns a bound id of 0 into NULL, so SQLite assigns a fresh key for an unsaved
        // entity. An id such as 42 is stored as given, and the statement aborts if row 42 already
        // exists.
        return "INSERT OR ABORT INTO `appointments` (`id`,`title`,`location`,`description`,`startEpochMillis`,`endEpochMillis`,`startEpochDay`,`endEpochDay`,`allDay`,`priority`,`reminderMinutesBefore`,`colorArgb`,`dirty`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, AppointmentEntity entity) {
        // Placeholders count from 1 in the column order of the statement above, and the id fills
        // the nullif slot.
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getTitle());
        statement.bindString(3, entity.getLocation());
        statement.bindString(4, entity.getDescription());
        statement.bindLong(5, entity.getStartEpochMillis());
        statement.bindLong(6, entity.getEndEpochMillis());
        statement.bindLong(7, entity.getStartEpochDay());
        statement.bindLong(8, entity.getEndEpochDay());
        // allDay, and dirty below, are stored as integers: true as 1, false as 0.
        final int _tmp = entity.getAllDay() ? 1 : 0;
        statement.bindLong(9, _tmp);
        statement.bindString(10, entity.getPriority());
        // No reminder is stored as SQL NULL rather than 0, so a reminder of 0 minutes stays
        // distinct from none; getAllWithReminder tells the two apart with IS NOT NULL.
        if (entity.getReminderMinutesBefore() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.getReminderMinutesBefore());
        }
        // The ARGB int is widened to a long with its sign, so an opaque colour such as -16777216
        // is stored negative and reads back unchanged through getInt.
        statement.bindLong(12, entity.getColorArgb());
        final int _tmp_1 = entity.getDirty() ? 1 : 0;
        statement.bindLong(13, _tmp_1);
      }
    };
    this.appointmentDeletionAdapter = new EntityDeletionOrUpdateAdapter<AppointmentEntity>(__db) {
      @Override
      protected String createQuery() {
        // Only the id decides which row goes; every other field of the passed entity is ignored.
        return "DELETE FROM `appointments` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, AppointmentEntity entity) {
        // An entity whose id matches no row deletes nothing and raises no error.
        statement.bindLong(1, entity.getId());
      }
    };
    this.appointmentUpdateAdapter = new EntityDeletionOrUpdateAdapter<AppointmentEntity>(__db) {
      @Override
      protected String createQuery() {
        // The id is both set and matched, so the row keeps its key. An id with no row updates zero
        // rows without error, and a constraint failure aborts the statement.
        return "UPDATE OR ABORT `appointments` SET `id` = ?,`title` = ?,`location` = ?,`description` = ?,`startEpochMillis` = ?,`endEpochMillis` = ?,`startEpochDay` = ?,`endEpochDay` = ?,`allDay` = ?,`priority` = ?,`reminderMinutesBefore` = ?,`colorArgb` = ?,`dirty` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, AppointmentEntity entity) {
        // Binds the same thirteen columns in the same order as the insert, but without nullif, so
        // the id is written exactly as given.
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getTitle());
        statement.bindString(3, entity.getLocation());
        statement.bindString(4, entity.getDescription());
        statement.bindLong(5, entity.getStartEpochMillis());
        statement.bindLong(6, entity.getEndEpochMillis());
        statement.bindLong(7, entity.getStartEpochDay());
        statement.bindLong(8, entity.getEndEpochDay());
        final int _tmp = entity.getAllDay() ? 1 : 0;
        statement.bindLong(9, _tmp);
        statement.bindString(10, entity.getPriority());
        if (entity.getReminderMinutesBefore() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.getReminderMinutesBefore());
        }
        statement.bindLong(12, entity.getColorArgb());
        final int _tmp_1 = entity.getDirty() ? 1 : 0;
        statement.bindLong(13, _tmp_1);
        // The fourteenth placeholder is the WHERE key, the same id bound to the first one.
        statement.bindLong(14, entity.getId());
      }
    };
  }

  // Suspends until the row is written and returns its key, the fresh one when the entity's id was
  // 0.
  @Override
  public Object insert(final AppointmentEntity appointment,
      final Continuation<? super Long> $completion) {
    // The true flag runs the block on Room's transaction executor, away from the caller's thread.
    // The coroutine resumes with the block's result or its exception.
    return CoroutinesRoom.execute(db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // Success is marked only after the insert returns. If it throws, for example on a
        // duplicate key, endTransaction rolls back and the exception reaches the caller.
        db.beginTransaction();
        try {
          Long _result = appointmentInsertionAdapter.insertAndReturnId(appointment);
          db.setTransactionSuccessful();
          return _result;
        } finally {
          // Always ends the transaction, committing only when setTransactionSuccessful has run.
          db.endTransaction();
        }
      }
    }, $completion);
  }

  // Suspends until the delete has committed. The count of removed rows is dropped, so the caller
  // cannot tell whether the row existed.
  @Override
  public Object delete(final AppointmentEntity appointment,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          appointmentDeletionAdapter.handle(appointment);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  // Suspends until the update has committed in its own transaction. As with delete, an id that
  // matches no row passes silently.
  @Override
  public Object update(final AppointmentEntity appointment,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          appointmentUpdateAdapter.handle(appointment);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  // Returns a Flow that emits the overlapping appointments in start-time order and emits a fresh
  // list after every change to the appointments table. For the single-day range 105 to 105 it
  // yields appointments spanning 100 to 110 and 105 to 105, but not one spanning 106 to 107.
  @Override
  public Flow<List<AppointmentEntity>> observeRange(final long fromEpochDay,
      final long toEpochDay) {
    // Overlap test: an appointment from day 100 to 110 is returned for the range 105 to 120.
    final String _sql = "SELECT * FROM appointments WHERE endEpochDay >= ? AND startEpochDay <= ? ORDER BY startEpochMillis";
    // Takes a statement for two arguments from Room's shared pool. It is released only in finalize
    // below, because the Flow re-runs it for every change.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The range is bound once here, so every re-run of the Flow uses the same days; a different
    // range needs a new call.
    _statement.bindLong(_argIndex, fromEpochDay);
    _argIndex = 2;
    _statement.bindLong(_argIndex, toEpochDay);
    // false runs the query outside a transaction. The table array names what Room watches, so
    // changes to other tables never cause a new emission.
    return CoroutinesRoom.createFlow(db, false, new String[] {"appointments"}, new Callable<List<AppointmentEntity>>() {
      @Override
      public List<AppointmentEntity> call() throws Exception {
        // Runs once per emission, reading from the statement bound above.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Column positions are looked up by name on each run. A missing column throws
          // IllegalArgumentException rather than reading the wrong one.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfStartEpochMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "startEpochMillis");
          final int _cursorIndexOfEndEpochMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "endEpochMillis");
          final int _cursorIndexOfStartEpochDay = CursorUtil.getColumnIndexOrThrow(_cursor, "startEpochDay");
          final int _cursorIndexOfEndEpochDay = CursorUtil.getColumnIndexOrThrow(_cursor, "endEpochDay");
          final int _cursorIndexOfAllDay = CursorUtil.getColumnIndexOrThrow(_cursor, "allDay");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
          final int _cursorIndexOfReminderMinutesBefore = CursorUtil.getColumnIndexOrThrow(_cursor, "reminderMinutesBefore");
          final int _cursorIndexOfColorArgb = CursorUtil.getColumnIndexOrThrow(_cursor, "colorArgb");
          final int _cursorIndexOfDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "dirty");
          // Sized to the row count; an empty result gives an empty list, never null.
          final List<AppointmentEntity> _result = new ArrayList<AppointmentEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AppointmentEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpLocation;
            _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final long _tmpStartEpochMillis;
            _tmpStartEpochMillis = _cursor.getLong(_cursorIndexOfStartEpochMillis);
            final long _tmpEndEpochMillis;
            _tmpEndEpochMillis = _cursor.getLong(_cursorIndexOfEndEpochMillis);
            final long _tmpStartEpochDay;
            _tmpStartEpochDay = _cursor.getLong(_cursorIndexOfStartEpochDay);
            final long _tmpEndEpochDay;
            _tmpEndEpochDay = _cursor.getLong(_cursorIndexOfEndEpochDay);
            final boolean _tmpAllDay;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAllDay);
            // Any nonzero value reads as true, so a stored 2 still means all-day.
            _tmpAllDay = _tmp != 0;
            final String _tmpPriority;
            _tmpPriority = _cursor.getString(_cursorIndexOfPriority);
            final Integer _tmpReminderMinutesBefore;
            // Checked before getInt, which would read NULL as 0 and make no reminder look like a
            // reminder at 0 minutes.
            if (_cursor.isNull(_cursorIndexOfReminderMinutesBefore)) {
              _tmpReminderMinutesBefore = null;
            } else {
              _tmpReminderMinutesBefore = _cursor.getInt(_cursorIndexOfReminderMinutesBefore);
            }
            final int _tmpColorArgb;
            // Read back as int, so a negative colour stored through bindLong comes back with the
            // same bits.
            _tmpColorArgb = _cursor.getInt(_cursorIndexOfColorArgb);
            final boolean _tmpDirty;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfDirty);
            _tmpDirty = _tmp_1 != 0;
            _item = new AppointmentEntity(_tmpId,_tmpTitle,_tmpLocation,_tmpDescription,_tmpStartEpochMillis,_tmpEndEpochMillis,_tmpStartEpochDay,_tmpEndEpochDay,_tmpAllDay,_tmpPriority,_tmpReminderMinutesBefore,_tmpColorArgb,_tmpDirty);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closes the cursor even when mapping throws, but keeps the statement for the Flow's
          // next run.
          _cursor.close();
        }
      }

      // Returns the pooled statement to the pool when the Flow's block is garbage collected, since
      // the statement outlives any single query run.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Suspends and returns the appointment with this key, or null when none exists. Since id is the
  // primary key, at most one row can match.
  @Override
  public Object getById(final long id, final Continuation<? super AppointmentEntity> $completion) {
    final String _sql = "SELECT * FROM appointments WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // Lets Room cancel the running query when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Reads without a transaction; the caller resumes with the mapped row or the thrown exception.
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<AppointmentEntity>() {
      @Override
      public AppointmentEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfStartEpochMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "startEpochMillis");
          final int _cursorIndexOfEndEpochMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "endEpochMillis");
          final int _cursorIndexOfStartEpochDay = CursorUtil.getColumnIndexOrThrow(_cursor, "startEpochDay");
          final int _cursorIndexOfEndEpochDay = CursorUtil.getColumnIndexOrThrow(_cursor, "endEpochDay");
          final int _cursorIndexOfAllDay = CursorUtil.getColumnIndexOrThrow(_cursor, "allDay");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
          final int _cursorIndexOfReminderMinutesBefore = CursorUtil.getColumnIndexOrThrow(_cursor, "reminderMinutesBefore");
          final int _cursorIndexOfColorArgb = CursorUtil.getColumnIndexOrThrow(_cursor, "colorArgb");
          final int _cursorIndexOfDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "dirty");
          final AppointmentEntity _result;
          // moveToFirst is false on an empty cursor, and that is the only path to a null result.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpLocation;
            _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final long _tmpStartEpochMillis;
            _tmpStartEpochMillis = _cursor.getLong(_cursorIndexOfStartEpochMillis);
            final long _tmpEndEpochMillis;
            _tmpEndEpochMillis = _cursor.getLong(_cursorIndexOfEndEpochMillis);
            final long _tmpStartEpochDay;
            _tmpStartEpochDay = _cursor.getLong(_cursorIndexOfStartEpochDay);
            final long _tmpEndEpochDay;
            _tmpEndEpochDay = _cursor.getLong(_cursorIndexOfEndEpochDay);
            final boolean _tmpAllDay;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAllDay);
            _tmpAllDay = _tmp != 0;
            final String _tmpPriority;
            _tmpPriority = _cursor.getString(_cursorIndexOfPriority);
            final Integer _tmpReminderMinutesBefore;
            if (_cursor.isNull(_cursorIndexOfReminderMinutesBefore)) {
              _tmpReminderMinutesBefore = null;
            } else {
              _tmpReminderMinutesBefore = _cursor.getInt(_cursorIndexOfReminderMinutesBefore);
            }
            final int _tmpColorArgb;
            _tmpColorArgb = _cursor.getInt(_cursorIndexOfColorArgb);
            final boolean _tmpDirty;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfDirty);
            _tmpDirty = _tmp_1 != 0;
            _result = new AppointmentEntity(_tmpId,_tmpTitle,_tmpLocation,_tmpDescription,_tmpStartEpochMillis,_tmpEndEpochMillis,_tmpStartEpochDay,_tmpEndEpochDay,_tmpAllDay,_tmpPriority,_tmpReminderMinutesBefore,_tmpColorArgb,_tmpDirty);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // The statement serves one query, so it goes back to the pool as soon as the cursor is
          // closed.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Suspends and returns every appointment still marked dirty, in no stated order, as a list that
  // does not follow later changes.
  @Override
  public Object getDirty(final Continuation<? super List<AppointmentEntity>> $completion) {
    // Booleans are stored as 0 and 1.
    final String _sql = "SELECT * FROM appointments WHERE dirty = 1";
    // The SQL has no placeholders, so the pooled statement takes zero arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<AppointmentEntity>>() {
      @Override
      public List<AppointmentEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfStartEpochMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "startEpochMillis");
          final int _cursorIndexOfEndEpochMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "endEpochMillis");
          final int _cursorIndexOfStartEpochDay = CursorUtil.getColumnIndexOrThrow(_cursor, "startEpochDay");
          final int _cursorIndexOfEndEpochDay = CursorUtil.getColumnIndexOrThrow(_cursor, "endEpochDay");
          final int _cursorIndexOfAllDay = CursorUtil.getColumnIndexOrThrow(_cursor, "allDay");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
          final int _cursorIndexOfReminderMinutesBefore = CursorUtil.getColumnIndexOrThrow(_cursor, "reminderMinutesBefore");
          final int _cursorIndexOfColorArgb = CursorUtil.getColumnIndexOrThrow(_cursor, "colorArgb");
          final int _cursorIndexOfDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "dirty");
          final List<AppointmentEntity> _result = new ArrayList<AppointmentEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AppointmentEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpLocation;
            _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final long _tmpStartEpochMillis;
            _tmpStartEpochMillis = _cursor.getLong(_cursorIndexOfStartEpochMillis);
            final long _tmpEndEpochMillis;
            _tmpEndEpochMillis = _cursor.getLong(_cursorIndexOfEndEpochMillis);
            final long _tmpStartEpochDay;
            _tmpStartEpochDay = _cursor.getLong(_cursorIndexOfStartEpochDay);
            final long _tmpEndEpochDay;
            _tmpEndEpochDay = _cursor.getLong(_cursorIndexOfEndEpochDay);
            final boolean _tmpAllDay;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAllDay);
            _tmpAllDay = _tmp != 0;
            final String _tmpPriority;
            _tmpPriority = _cursor.getString(_cursorIndexOfPriority);
            final Integer _tmpReminderMinutesBefore;
            if (_cursor.isNull(_cursorIndexOfReminderMinutesBefore)) {
              _tmpReminderMinutesBefore = null;
            } else {
              _tmpReminderMinutesBefore = _cursor.getInt(_cursorIndexOfReminderMinutesBefore);
            }
            final int _tmpColorArgb;
            _tmpColorArgb = _cursor.getInt(_cursorIndexOfColorArgb);
            final boolean _tmpDirty;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfDirty);
            _tmpDirty = _tmp_1 != 0;
            _item = new AppointmentEntity(_tmpId,_tmpTitle,_tmpLocation,_tmpDescription,_tmpStartEpochMillis,_tmpEndEpochMillis,_tmpStartEpochDay,_tmpEndEpochDay,_tmpAllDay,_tmpPriority,_tmpReminderMinutesBefore,_tmpColorArgb,_tmpDirty);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Suspends and returns every appointment with a reminder set, across all days and in no stated
  // order.
  @Override
  public Object getAllWithReminder(final Continuation<? super List<AppointmentEntity>> $completion) {
    // Selects on NULL alone, so any stored reminder, 0 included, counts.
    final String _sql = "SELECT * FROM appointments WHERE reminderMinutesBefore IS NOT NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<AppointmentEntity>>() {
      @Override
      public List<AppointmentEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfStartEpochMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "startEpochMillis");
          final int _cursorIndexOfEndEpochMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "endEpochMillis");
          final int _cursorIndexOfStartEpochDay = CursorUtil.getColumnIndexOrThrow(_cursor, "startEpochDay");
          final int _cursorIndexOfEndEpochDay = CursorUtil.getColumnIndexOrThrow(_cursor, "endEpochDay");
          final int _cursorIndexOfAllDay = CursorUtil.getColumnIndexOrThrow(_cursor, "allDay");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
          final int _cursorIndexOfReminderMinutesBefore = CursorUtil.getColumnIndexOrThrow(_cursor, "reminderMinutesBefore");
          final int _cursorIndexOfColorArgb = CursorUtil.getColumnIndexOrThrow(_cursor, "colorArgb");
          final int _cursorIndexOfDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "dirty");
          // An empty table or no reminders at all gives an empty list, never null.
          final List<AppointmentEntity> _result = new ArrayList<AppointmentEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AppointmentEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpLocation;
            _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final long _tmpStartEpochMillis;
            _tmpStartEpochMillis = _cursor.getLong(_cursorIndexOfStartEpochMillis);
            final long _tmpEndEpochMillis;
            _tmpEndEpochMillis = _cursor.getLong(_cursorIndexOfEndEpochMillis);
            final long _tmpStartEpochDay;
            _tmpStartEpochDay = _cursor.getLong(_cursorIndexOfStartEpochDay);
            final long _tmpEndEpochDay;
            _tmpEndEpochDay = _cursor.getLong(_cursorIndexOfEndEpochDay);
            final boolean _tmpAllDay;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAllDay);
            _tmpAllDay = _tmp != 0;
            final String _tmpPriority;
            _tmpPriority = _cursor.getString(_cursorIndexOfPriority);
            final Integer _tmpReminderMinutesBefore;
            if (_cursor.isNull(_cursorIndexOfReminderMinutesBefore)) {
              _tmpReminderMinutesBefore = null;
            } else {
              _tmpReminderMinutesBefore = _cursor.getInt(_cursorIndexOfReminderMinutesBefore);
            }
            final int _tmpColorArgb;
            _tmpColorArgb = _cursor.getInt(_cursorIndexOfColorArgb);
            final boolean _tmpDirty;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfDirty);
            _tmpDirty = _tmp_1 != 0;
            _item = new AppointmentEntity(_tmpId,_tmpTitle,_tmpLocation,_tmpDescription,_tmpStartEpochMillis,_tmpEndEpochMillis,_tmpStartEpochDay,_tmpEndEpochDay,_tmpAllDay,_tmpPriority,_tmpReminderMinutesBefore,_tmpColorArgb,_tmpDirty);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Lists the type converters this class needs, here none, because every column maps directly to a
  // long, an int or a string.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
