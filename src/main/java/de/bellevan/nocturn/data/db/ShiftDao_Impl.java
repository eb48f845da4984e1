/*
 * Runs the shift reads and writes against SQLite through Room, turning each row of the shifts
 * table into a ShiftEntity and back. The constructor prepares three adapters, one each for insert,
 * delete and update, that bind an entity's fields to fixed statement positions; the suspend writes
 * run them on Room's executor. All reads share one cursor-to-entity mapping. The two flows keep
 * their pooled statement for their whole life and rerun it on each change to the table, while
 * getById and getAllWithWakeupConfigured run once and hand the statement back straight away. Every
 * path expects the same eleven columns, so a column added to ShiftEntity must be added to each SQL
 * string, bind method and mapping block.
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
 * Room data access for shifts. Each write runs in its own transaction, and each flow queries
 * again whenever the shifts table changes.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ShiftDao_Impl implements ShiftDao {
  // Shared by every method: the adapters are built on it, writes open transactions on it and the
  // flows watch its shifts table.
  private final RoomDatabase db;

  // Reused for every insert; it holds the INSERT statement and binds one entity per call.
  private final EntityInsertionAdapter<ShiftEntity> shiftInsertionAdapter;

  // Deletes by id alone; no other field of the entity passed in is read.
  private final EntityDeletionOrUpdateAdapter<ShiftEntity> shiftDeletionAdapter;

  // Rewrites all eleven columns of the row whose id matches the entity's id.
  private final EntityDeletionOrUpdateAdapter<ShiftEntity> shiftUpdateAdapter;

  // Only creates the three write adapters over the given database; no query runs here.
  public ShiftDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.shiftInsertionAdapter = new EntityInsertionAdapter<ShiftEntity>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) turns a bound id of 0 into NULL, so an entity built with id 0 gets an id
        // from SQLite, while a non-zero id is stored as given; under OR ABORT a clash with an
        // existing row throws and undoes this statement.
        return "INSERT OR ABORT INTO `shifts` (`id`,`jobId`,`name`,`colorArgb`,`startHour`,`startMinute`,`durationMinutes`,`earliestWakeOffsetMinutes`,`latestWakeupOffsetMinutes`,`latestWakeupHour`,`latestWakeupMinute`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, ShiftEntity entity) {
        // Positions follow the column list in the SQL: 1 is id, 2 is jobId and so on up to 11;
        // reordering one side without the other writes values into the wrong columns.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getJobId());
        statement.bindString(3, entity.getName());
        // An ARGB colour with full alpha is a negative int, e.g. opaque white is -1. bindLong
        // stores it sign-extended, and the getInt in the read paths gives the same -1 back.
        statement.bindLong(4, entity.getColorArgb());
        statement.bindLong(5, entity.getStartHour());
        statement.bindLong(6, entity.getStartMinute());
        statement.bindLong(7, entity.getDurationMinutes());
        statement.bindLong(8, entity.getEarliestWakeOffsetMinutes());
        statement.bindLong(9, entity.getLatestWakeupOffsetMinutes());
        // The latest wake-up hour and minute are nullable Integers, so each is bound as SQL NULL
        // when unset; passing a null Integer to bindLong would unbox it and throw.
        if (entity.getLatestWakeupHour() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.getLatestWakeupHour());
        }
        if (entity.getLatestWakeupMinute() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.getLatestWakeupMinute());
        }
      }
    };
    this.shiftDeletionAdapter = new EntityDeletionOrUpdateAdapter<ShiftEntity>(__db) {
      @Override
      protected String createQuery() {
        // Matches on id only. handle's count of removed rows is not used here, so a shift with no
        // row behind it deletes nothing and raises no error.
        return "DELETE FROM `shifts` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, ShiftEntity entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.shiftUpdateAdapter = new EntityDeletionOrUpdateAdapter<ShiftEntity>(__db) {
      @Override
      protected String createQuery() {
        // The id is both set and matched in WHERE, so the row keeps its key; OR ABORT makes a
        // constraint clash throw and undo the statement.
        return "UPDATE OR ABORT `shifts` SET `id` = ?,`jobId` = ?,`name` = ?,`colorArgb` = ?,`startHour` = ?,`startMinute` = ?,`durationMinutes` = ?,`earliestWakeOffsetMinutes` = ?,`latestWakeupOffsetMinutes` = ?,`latestWakeupHour` = ?,`latestWakeupMinute` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, ShiftEntity entity) {
        // Positions 1 to 11 mirror the insert binding; position 12 is the id in WHERE.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getJobId());
        statement.bindString(3, entity.getName());
        statement.bindLong(4, entity.getColorArgb());
        statement.bindLong(5, entity.getStartHour());
        statement.bindLong(6, entity.getStartMinute());
        statement.bindLong(7, entity.getDurationMinutes());
        statement.bindLong(8, entity.getEarliestWakeOffsetMinutes());
        statement.bindLong(9, entity.getLatestWakeupOffsetMinutes());
        if (entity.getLatestWakeupHour() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.getLatestWakeupHour());
        }
        if (entity.getLatestWakeupMinute() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.getLatestWakeupMinute());
        }
        // Since the same id is bound twice, update can never move a row to a new id, and an entity
        // whose id has no row changes nothing.
        statement.bindLong(12, entity.getId());
      }
    };
  }

  @Override
  public Object insert(final ShiftEntity shift, final Continuation<? super Long> $completion) {
    // true makes Room run the callable on its transaction executor, off the caller's thread; the
    // suspend call resumes with the new row id.
    return CoroutinesRoom.execute(db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // The transaction wraps a single statement, so the row is written whole or not at all.
        db.beginTransaction();
        try {
          // The rowid from the insert, which is the id SQLite assigned when the entity came in
          // with id 0.
          Long _result = shiftInsertionAdapter.insertAndReturnId(shift);
          // Reached only after the write returned; if it throws, this line is skipped and
          // endTransaction rolls the write back.
          db.setTransactionSuccessful();
          return _result;
        } finally {
          // Always ends the transaction, so the connection is not left inside one after a failure.
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final ShiftEntity shift, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // Binds the entity's id into the DELETE and runs it, with the same commit and rollback
          // rule as insert.
          shiftDeletionAdapter.handle(shift);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final ShiftEntity shift, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // Runs the UPDATE bound from the whole entity; a failure skips setTransactionSuccessful
          // and the change is rolled back.
          shiftUpdateAdapter.handle(shift);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<ShiftEntity>> observeForJob(final long jobId) {
    // Same SQL as the query on the Kotlin interface, with the named parameter replaced by a
    // positional one.
    final String _sql = "SELECT * FROM shifts WHERE jobId = ? ORDER BY id";
    // acquire takes a pooled statement with room for one argument; it stays bound to this jobId
    // for every rerun of the flow.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, jobId);
    // Watches the shifts table as a whole. Any write there, through this DAO or elsewhere on db,
    // reruns the callable and emits a fresh list, even when no row of this job changed. false
    // means the read runs outside a transaction.
    return CoroutinesRoom.createFlow(db, false, new String[] {"shifts"}, new Callable<List<ShiftEntity>>() {
      @Override
      public List<ShiftEntity> call() throws Exception {
        // Runs the bound query with no cancellation signal; finally closes the cursor whether the
        // mapping succeeds or throws.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Columns are found by name, so the column order of SELECT * does not matter; a missing
          // column throws here before any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfJobId = CursorUtil.getColumnIndexOrThrow(_cursor, "jobId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfColorArgb = CursorUtil.getColumnIndexOrThrow(_cursor, "colorArgb");
          final int _cursorIndexOfStartHour = CursorUtil.getColumnIndexOrThrow(_cursor, "startHour");
          final int _cursorIndexOfStartMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "startMinute");
          final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
          final int _cursorIndexOfEarliestWakeOffsetMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "earliestWakeOffsetMinutes");
          final int _cursorIndexOfLatestWakeupOffsetMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "latestWakeupOffsetMinutes");
          final int _cursorIndexOfLatestWakeupHour = CursorUtil.getColumnIndexOrThrow(_cursor, "latestWakeupHour");
          final int _cursorIndexOfLatestWakeupMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "latestWakeupMinute");
          // getCount sizes the list; an empty result gives an empty list, never null.
          final List<ShiftEntity> _result = new ArrayList<ShiftEntity>(_cursor.getCount());
          // Rows arrive in id order from the SQL, and the list keeps that order.
          while (_cursor.moveToNext()) {
            final ShiftEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpJobId;
            _tmpJobId = _cursor.getLong(_cursorIndexOfJobId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final int _tmpColorArgb;
            _tmpColorArgb = _cursor.getInt(_cursorIndexOfColorArgb);
            final int _tmpStartHour;
            _tmpStartHour = _cursor.getInt(_cursorIndexOfStartHour);
            final int _tmpStartMinute;
            _tmpStartMinute = _cursor.getInt(_cursorIndexOfStartMinute);
            final int _tmpDurationMinutes;
            _tmpDurationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
            final int _tmpEarliestWakeOffsetMinutes;
            _tmpEarliestWakeOffsetMinutes = _cursor.getInt(_cursorIndexOfEarliestWakeOffsetMinutes);
            final int _tmpLatestWakeupOffsetMinutes;
            _tmpLatestWakeupOffsetMinutes = _cursor.getInt(_cursorIndexOfLatestWakeupOffsetMinutes);
            final Integer _tmpLatestWakeupHour;
            // isNull is checked first because getInt cannot return null, so reading an unset hour
            // through it would lose the difference from a real hour 0.
            if (_cursor.isNull(_cursorIndexOfLatestWakeupHour)) {
              _tmpLatestWakeupHour = null;
            } else {
              _tmpLatestWakeupHour = _cursor.getInt(_cursorIndexOfLatestWakeupHour);
            }
            final Integer _tmpLatestWakeupMinute;
            if (_cursor.isNull(_cursorIndexOfLatestWakeupMinute)) {
              _tmpLatestWakeupMinute = null;
            } else {
              _tmpLatestWakeupMinute = _cursor.getInt(_cursorIndexOfLatestWakeupMinute);
            }
            // Arguments must follow ShiftEntity's parameter order. Most are longs or ints, so
            // swapping two of them still compiles and silently mixes fields.
            _item = new ShiftEntity(_tmpId,_tmpJobId,_tmpName,_tmpColorArgb,_tmpStartHour,_tmpStartMinute,_tmpDurationMinutes,_tmpEarliestWakeOffsetMinutes,_tmpLatestWakeupOffsetMinutes,_tmpLatestWakeupHour,_tmpLatestWakeupMinute);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Runs when the callable itself is garbage-collected, after its flow is gone. Only then does
      // the statement go back to the pool, because every rerun of call still needs it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flow<List<ShiftEntity>> observeAll() {
    final String _sql = "SELECT * FROM shifts ORDER BY id";
    // No arguments, so the statement is acquired with a count of 0 and needs no binding.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Emits every shift in id order, again on each change to the table; the mapping below is the
    // same as in observeForJob.
    return CoroutinesRoom.createFlow(db, false, new String[] {"shifts"}, new Callable<List<ShiftEntity>>() {
      @Override
      public List<ShiftEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfJobId = CursorUtil.getColumnIndexOrThrow(_cursor, "jobId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfColorArgb = CursorUtil.getColumnIndexOrThrow(_cursor, "colorArgb");
          final int _cursorIndexOfStartHour = CursorUtil.getColumnIndexOrThrow(_cursor, "startHour");
          final int _cursorIndexOfStartMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "startMinute");
          final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
          final int _cursorIndexOfEarliestWakeOffsetMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "earliestWakeOffsetMinutes");
          final int _cursorIndexOfLatestWakeupOffsetMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "latestWakeupOffsetMinutes");
          final int _cursorIndexOfLatestWakeupHour = CursorUtil.getColumnIndexOrThrow(_cursor, "latestWakeupHour");
          final int _cursorIndexOfLatestWakeupMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "latestWakeupMinute");
          // An empty table gives an empty list, not null.
          final List<ShiftEntity> _result = new ArrayList<ShiftEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ShiftEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpJobId;
            _tmpJobId = _cursor.getLong(_cursorIndexOfJobId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final int _tmpColorArgb;
            _tmpColorArgb = _cursor.getInt(_cursorIndexOfColorArgb);
            final int _tmpStartHour;
            _tmpStartHour = _cursor.getInt(_cursorIndexOfStartHour);
            final int _tmpStartMinute;
            _tmpStartMinute = _cursor.getInt(_cursorIndexOfStartMinute);
            final int _tmpDurationMinutes;
            _tmpDurationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
            final int _tmpEarliestWakeOffsetMinutes;
            _tmpEarliestWakeOffsetMinutes = _cursor.getInt(_cursorIndexOfEarliestWakeOffsetMinutes);
            final int _tmpLatestWakeupOffsetMinutes;
            _tmpLatestWakeupOffsetMinutes = _cursor.getInt(_cursorIndexOfLatestWakeupOffsetMinutes);
            final Integer _tmpLatestWakeupHour;
            if (_cursor.isNull(_cursorIndexOfLatestWakeupHour)) {
              _tmpLatestWakeupHour = null;
            } else {
              _tmpLatestWakeupHour = _cursor.getInt(_cursorIndexOfLatestWakeupHour);
            }
            final Integer _tmpLatestWakeupMinute;
            if (_cursor.isNull(_cursorIndexOfLatestWakeupMinute)) {
              _tmpLatestWakeupMinute = null;
            } else {
              _tmpLatestWakeupMinute = _cursor.getInt(_cursorIndexOfLatestWakeupMinute);
            }
            _item = new ShiftEntity(_tmpId,_tmpJobId,_tmpName,_tmpColorArgb,_tmpStartHour,_tmpStartMinute,_tmpDurationMinutes,_tmpEarliestWakeOffsetMinutes,_tmpLatestWakeupOffsetMinutes,_tmpLatestWakeupHour,_tmpLatestWakeupMinute);
            _result.add(_item);
          }
          // Each emission is a new list built from a fresh cursor.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The same late release as in observeForJob, for a statement that outlives many reruns.
        _statement.release();
      }
    });
  }

  @Override
  public Object getById(final long id, final Continuation<? super ShiftEntity> $completion) {
    final String _sql = "SELECT * FROM shifts WHERE id = ?";
    // A one-shot read: the statement is released in finally once call has run, not left to
    // finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // Handed to execute, which cancels it when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false: a plain read on Room's query executor, outside a transaction; the caller suspends
    // until the callable returns.
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<ShiftEntity>() {
      @Override
      public ShiftEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfJobId = CursorUtil.getColumnIndexOrThrow(_cursor, "jobId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfColorArgb = CursorUtil.getColumnIndexOrThrow(_cursor, "colorArgb");
          final int _cursorIndexOfStartHour = CursorUtil.getColumnIndexOrThrow(_cursor, "startHour");
          final int _cursorIndexOfStartMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "startMinute");
          final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
          final int _cursorIndexOfEarliestWakeOffsetMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "earliestWakeOffsetMinutes");
          final int _cursorIndexOfLatestWakeupOffsetMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "latestWakeupOffsetMinutes");
          final int _cursorIndexOfLatestWakeupHour = CursorUtil.getColumnIndexOrThrow(_cursor, "latestWakeupHour");
          final int _cursorIndexOfLatestWakeupMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "latestWakeupMinute");
          final ShiftEntity _result;
          // Only the first row is mapped. With no matching row, moveToFirst is false and the
          // result is null, which the Kotlin side receives as ShiftEntity?.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpJobId;
            _tmpJobId = _cursor.getLong(_cursorIndexOfJobId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final int _tmpColorArgb;
            _tmpColorArgb = _cursor.getInt(_cursorIndexOfColorArgb);
            final int _tmpStartHour;
            _tmpStartHour = _cursor.getInt(_cursorIndexOfStartHour);
            final int _tmpStartMinute;
            _tmpStartMinute = _cursor.getInt(_cursorIndexOfStartMinute);
            final int _tmpDurationMinutes;
            _tmpDurationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
            final int _tmpEarliestWakeOffsetMinutes;
            _tmpEarliestWakeOffsetMinutes = _cursor.getInt(_cursorIndexOfEarliestWakeOffsetMinutes);
            final int _tmpLatestWakeupOffsetMinutes;
            _tmpLatestWakeupOffsetMinutes = _cursor.getInt(_cursorIndexOfLatestWakeupOffsetMinutes);
            final Integer _tmpLatestWakeupHour;
            if (_cursor.isNull(_cursorIndexOfLatestWakeupHour)) {
              _tmpLatestWakeupHour = null;
            } else {
              _tmpLatestWakeupHour = _cursor.getInt(_cursorIndexOfLatestWakeupHour);
            }
            final Integer _tmpLatestWakeupMinute;
            if (_cursor.isNull(_cursorIndexOfLatestWakeupMinute)) {
              _tmpLatestWakeupMinute = null;
            } else {
              _tmpLatestWakeupMinute = _cursor.getInt(_cursorIndexOfLatestWakeupMinute);
            }
            _result = new ShiftEntity(_tmpId,_tmpJobId,_tmpName,_tmpColorArgb,_tmpStartHour,_tmpStartMinute,_tmpDurationMinutes,_tmpEarliestWakeOffsetMinutes,_tmpLatestWakeupOffsetMinutes,_tmpLatestWakeupHour,_tmpLatestWakeupMinute);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Released after the cursor is closed, in finally, so the pooled statement goes back
          // even when the mapping throws.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getAllWithWakeupConfigured(final Continuation<? super List<ShiftEntity>> $completion) {
    // A shift counts as configured once its latest wake-up hour is set; the minute may stay null.
    final String _sql = "SELECT * FROM shifts WHERE latestWakeupHour IS NOT NULL";
    // The hour test is written into the SQL itself, so there is nothing to bind.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Runs once per call and does not follow later changes; a caller that needs a current list
    // must call again.
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<ShiftEntity>>() {
      @Override
      public List<ShiftEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfJobId = CursorUtil.getColumnIndexOrThrow(_cursor, "jobId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfColorArgb = CursorUtil.getColumnIndexOrThrow(_cursor, "colorArgb");
          final int _cursorIndexOfStartHour = CursorUtil.getColumnIndexOrThrow(_cursor, "startHour");
          final int _cursorIndexOfStartMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "startMinute");
          final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
          final int _cursorIndexOfEarliestWakeOffsetMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "earliestWakeOffsetMinutes");
          final int _cursorIndexOfLatestWakeupOffsetMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "latestWakeupOffsetMinutes");
          final int _cursorIndexOfLatestWakeupHour = CursorUtil.getColumnIndexOrThrow(_cursor, "latestWakeupHour");
          final int _cursorIndexOfLatestWakeupMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "latestWakeupMinute");
          // With no configured shift the list is empty. The SQL has no ORDER BY, so rows come in
          // whatever order SQLite returns.
          final List<ShiftEntity> _result = new ArrayList<ShiftEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ShiftEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpJobId;
            _tmpJobId = _cursor.getLong(_cursorIndexOfJobId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final int _tmpColorArgb;
            _tmpColorArgb = _cursor.getInt(_cursorIndexOfColorArgb);
            final int _tmpStartHour;
            _tmpStartHour = _cursor.getInt(_cursorIndexOfStartHour);
            final int _tmpStartMinute;
            _tmpStartMinute = _cursor.getInt(_cursorIndexOfStartMinute);
            final int _tmpDurationMinutes;
            _tmpDurationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
            final int _tmpEarliestWakeOffsetMinutes;
            _tmpEarliestWakeOffsetMinutes = _cursor.getInt(_cursorIndexOfEarliestWakeOffsetMinutes);
            final int _tmpLatestWakeupOffsetMinutes;
            _tmpLatestWakeupOffsetMinutes = _cursor.getInt(_cursorIndexOfLatestWakeupOffsetMinutes);
            final Integer _tmpLatestWakeupHour;
            if (_cursor.isNull(_cursorIndexOfLatestWakeupHour)) {
              _tmpLatestWakeupHour = null;
            } else {
              _tmpLatestWakeupHour = _cursor.getInt(_cursorIndexOfLatestWakeupHour);
            }
            final Integer _tmpLatestWakeupMinute;
            if (_cursor.isNull(_cursorIndexOfLatestWakeupMinute)) {
              _tmpLatestWakeupMinute = null;
            } else {
              _tmpLatestWakeupMinute = _cursor.getInt(_cursorIndexOfLatestWakeupMinute);
            }
            // Both wake-up fields are passed on as read, so each entity here has a non-null hour
            // and a minute that may still be null.
            _item = new ShiftEntity(_tmpId,_tmpJobId,_tmpName,_tmpColorArgb,_tmpStartHour,_tmpStartMinute,_tmpDurationMinutes,_tmpEarliestWakeOffsetMinutes,_tmpLatestWakeupOffsetMinutes,_tmpLatestWakeupHour,_tmpLatestWakeupMinute);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // As in getById, the statement goes back to the pool once this single run ends, even
          // after an exception.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Empty because every column maps to a long, int, Integer or String that Room binds directly, so
  // no type converter is involved.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
