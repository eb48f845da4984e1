/*
 * Stores and reads calendar entries, each tying a job, a rotation and an epoch day to an optional
 * shift. Every write is a suspend call that runs inside a transaction: insertAll pushes a batch
 * through one insertion adapter, and the two deletes reuse shared compiled statements that match
 * on rotationId. Reads bind their arguments first and then map each cursor row into a
 * CalendarEntryEntity by the same column lookup. observeRange returns a Flow that queries again
 * whenever calendar_entries changes, while the other reads return a single snapshot. Days are
 * epoch-day longs, and every range bound is inclusive.
 */
package de.bellevan.nocturn.data.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Room data access for calendar_entries. The rotation queries match the rotationId column, so
 * removing or re-applying one rotation leaves other rotations' and jobs' entries alone.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CalendarEntryDao_Impl implements CalendarEntryDao {
  // Every query and transaction goes through this one database handle, and each transaction begun
  // on it is ended in a finally block.
  private final RoomDatabase db;

  // Built once in the constructor and reused by every insertAll call, so the insert SQL is
  // compiled once rather than per batch.
  private final EntityInsertionAdapter<CalendarEntryEntity> calendarEntryInsertionAdapter;

  // A single reusable delete statement: each call acquires it, binds a fresh rotationId over the
  // previous value and releases it afterwards.
  private final SharedSQLiteStatement deleteForRotationStatement;

  private final SharedSQLiteStatement deleteForRotationInRangeStatement;

  public CalendarEntryDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.calendarEntryInsertionAdapter = new EntityInsertionAdapter<CalendarEntryEntity>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so the database picks the key, while a nonzero
        // id is written as given.
        return "INSERT OR IGNORE INTO `calendar_entries` (`id`,`jobId`,`rotationId`,`dateEpochDay`,`shiftId`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, CalendarEntryEntity entity) {
        // Bind indexes must follow the column order in the SQL above: 1 id, 2 jobId, 3 rotationId,
        // 4 dateEpochDay, 5 shiftId.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getJobId());
        statement.bindLong(3, entity.getRotationId());
        statement.bindLong(4, entity.getDateEpochDay());
        // A day without a shift is stored as SQL NULL, and the shiftId IS NOT NULL filters in
        // getNextWithShift and getRangeWithShiftOnce leave such days out.
        if (entity.getShiftId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getShiftId());
        }
      }
    };
    this.deleteForRotationStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches the rotation, not the job: other rotations of the same job keep their entries.
        final String _query = "DELETE FROM calendar_entries WHERE rotationId = ?";
        return _query;
      }
    };
    this.deleteForRotationInRangeStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // BETWEEN includes both ends: with from 100 and to 106 it clears seven days of one
        // rotation, and if from is greater than to it deletes nothing.
        final String _query = "DELETE FROM calendar_entries WHERE rotationId = ? AND dateEpochDay BETWEEN ? AND ?";
        return _query;
      }
    };
  }

  @Override
  public Object insertAll(final List<CalendarEntryEntity> entries,
      final Continuation<? super Unit> $completion) {
    // The true argument makes Room run this callable on its transaction executor, so the batch
    // does not interleave with other writes made through Room.
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The explicit transaction makes the batch all-or-nothing: if any row throws,
        // setTransactionSuccessful is skipped and the rows written before it roll back.
        db.beginTransaction();
        try {
          // OR IGNORE keeps a stored row whose id is given again; id 0 always gets a new row.
          calendarEntryInsertionAdapter.insert(entries);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteForRotation(final long rotationId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is bound before the try, and the outer finally returns it to the shared
        // slot even when the delete or the transaction throws.
        final SupportSQLiteStatement _stmt = deleteForRotationStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, rotationId);
        try {
          db.beginTransaction();
          try {
            // The count of removed rows is ignored, so deleting a rotation that has no entries
            // completes without error.
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            db.endTransaction();
          }
        } finally {
          deleteForRotationStatement.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteForRotationInRange(final long rotationId, final long fromEpochDay,
      final long toEpochDay, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = deleteForRotationInRangeStatement.acquire();
        int _argIndex = 1;
        // Argument indexes follow the SQL: 1 rotationId, 2 the first day, 3 the last day.
        _stmt.bindLong(_argIndex, rotationId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, fromEpochDay);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, toEpochDay);
        try {
          db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            db.endTransaction();
          }
        } finally {
          deleteForRotationInRangeStatement.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<CalendarEntryEntity>> observeRange(final long fromEpochDay,
      final long toEpochDay) {
    // Sorting by id breaks ties when several entries share a day, so the order stays the same
    // between emissions.
    final String _sql = "SELECT * FROM calendar_entries WHERE dateEpochDay BETWEEN ? AND ? ORDER BY dateEpochDay ASC, id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fromEpochDay);
    _argIndex = 2;
    _statement.bindLong(_argIndex, toEpochDay);
    // The flow runs the query once on collection and again each time Room reports a write to
    // calendar_entries; false means the query does not run in a transaction.
    return CoroutinesRoom.createFlow(db, false, new String[] {"calendar_entries"}, new Callable<List<CalendarEntryEntity>>() {
      @Override
      public List<CalendarEntryEntity> call() throws Exception {
        // The same bound statement is reused on every re-query, so this finally closes only the
        // cursor and does not release the statement.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfJobId = CursorUtil.getColumnIndexOrThrow(_cursor, "jobId");
          final int _cursorIndexOfRotationId = CursorUtil.getColumnIndexOrThrow(_cursor, "rotationId");
          final int _cursorIndexOfDateEpochDay = CursorUtil.getColumnIndexOrThrow(_cursor, "dateEpochDay");
          final int _cursorIndexOfShiftId = CursorUtil.getColumnIndexOrThrow(_cursor, "shiftId");
          // Sizing the list from the cursor count avoids regrowing it while rows are added.
          final List<CalendarEntryEntity> _result = new ArrayList<CalendarEntryEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final CalendarEntryEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpJobId;
            _tmpJobId = _cursor.getLong(_cursorIndexOfJobId);
            final long _tmpRotationId;
            _tmpRotationId = _cursor.getLong(_cursorIndexOfRotationId);
            final long _tmpDateEpochDay;
            _tmpDateEpochDay = _cursor.getLong(_cursorIndexOfDateEpochDay);
            final Long _tmpShiftId;
            // getLong on a NULL column would yield 0, so the isNull check keeps a missing shift as
            // null rather than as shift id 0.
            if (_cursor.isNull(_cursorIndexOfShiftId)) {
              _tmpShiftId = null;
            } else {
              _tmpShiftId = _cursor.getLong(_cursorIndexOfShiftId);
            }
            _item = new CalendarEntryEntity(_tmpId,_tmpJobId,_tmpRotationId,_tmpDateEpochDay,_tmpShiftId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement is freed only when the callable itself is collected, because the flow may
        // call it any number of times before then.
        _statement.release();
      }
    });
  }

  @Override
  public Object getForDate(final long epochDay, final long rotationId,
      final Continuation<? super List<CalendarEntryEntity>> $completion) {
    // Both day and rotation must match, so entries that other rotations have on the same day are
    // not returned.
    final String _sql = "SELECT * FROM calendar_entries WHERE dateEpochDay = ? AND rotationId = ? ORDER BY id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, epochDay);
    _argIndex = 2;
    _statement.bindLong(_argIndex, rotationId);
    // The signal lets cancelling the calling coroutine abort the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<CalendarEntryEntity>>() {
      @Override
      public List<CalendarEntryEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfJobId = CursorUtil.getColumnIndexOrThrow(_cursor, "jobId");
          final int _cursorIndexOfRotationId = CursorUtil.getColumnIndexOrThrow(_cursor, "rotationId");
          final int _cursorIndexOfDateEpochDay = CursorUtil.getColumnIndexOrThrow(_cursor, "dateEpochDay");
          final int _cursorIndexOfShiftId = CursorUtil.getColumnIndexOrThrow(_cursor, "shiftId");
          final List<CalendarEntryEntity> _result = new ArrayList<CalendarEntryEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final CalendarEntryEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpJobId;
            _tmpJobId = _cursor.getLong(_cursorIndexOfJobId);
            final long _tmpRotationId;
            _tmpRotationId = _cursor.getLong(_cursorIndexOfRotationId);
            final long _tmpDateEpochDay;
            _tmpDateEpochDay = _cursor.getLong(_cursorIndexOfDateEpochDay);
            final Long _tmpShiftId;
            if (_cursor.isNull(_cursorIndexOfShiftId)) {
              _tmpShiftId = null;
            } else {
              _tmpShiftId = _cursor.getLong(_cursorIndexOfShiftId);
            }
            _item = new CalendarEntryEntity(_tmpId,_tmpJobId,_tmpRotationId,_tmpDateEpochDay,_tmpShiftId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // This query runs once, so the statement is released together with the cursor.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getNextWithShift(final long rotationId, final long fromEpochDay,
      final Continuation<? super List<CalendarEntryEntity>> $completion) {
    // Returns every shift day from fromEpochDay onward, not only the first, with the nearest at
    // index 0: entries on day 100 without a shift, 101 and 103 with one, and from 100 give [101,
    // 103]; entries that share a day have no set order.
    final String _sql = "SELECT * FROM calendar_entries WHERE rotationId = ? AND shiftId IS NOT NULL AND dateEpochDay >= ? ORDER BY dateEpochDay ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, rotationId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, fromEpochDay);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<CalendarEntryEntity>>() {
      @Override
      public List<CalendarEntryEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfJobId = CursorUtil.getColumnIndexOrThrow(_cursor, "jobId");
          final int _cursorIndexOfRotationId = CursorUtil.getColumnIndexOrThrow(_cursor, "rotationId");
          final int _cursorIndexOfDateEpochDay = CursorUtil.getColumnIndexOrThrow(_cursor, "dateEpochDay");
          final int _cursorIndexOfShiftId = CursorUtil.getColumnIndexOrThrow(_cursor, "shiftId");
          final List<CalendarEntryEntity> _result = new ArrayList<CalendarEntryEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final CalendarEntryEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpJobId;
            _tmpJobId = _cursor.getLong(_cursorIndexOfJobId);
            final long _tmpRotationId;
            _tmpRotationId = _cursor.getLong(_cursorIndexOfRotationId);
            final long _tmpDateEpochDay;
            _tmpDateEpochDay = _cursor.getLong(_cursorIndexOfDateEpochDay);
            final Long _tmpShiftId;
            if (_cursor.isNull(_cursorIndexOfShiftId)) {
              _tmpShiftId = null;
            } else {
              _tmpShiftId = _cursor.getLong(_cursorIndexOfShiftId);
            }
            _item = new CalendarEntryEntity(_tmpId,_tmpJobId,_tmpRotationId,_tmpDateEpochDay,_tmpShiftId);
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

  // The SQL is built on each call because the number of placeholders in the IN list follows the
  // size of shiftIds, and the entries come from all rotations and jobs.
  @Override
  public Object getUpcomingForShiftIds(final List<Long> shiftIds, final long fromEpochDay,
      final Continuation<? super List<CalendarEntryEntity>> $completion) {
    // fromEpochDay comes first in the SQL, so it takes index 1 and the ids follow from 2.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // With shiftIds [7, 9] this builds "... dateEpochDay >= ? AND shiftId IN (?,?) ...", which
    // takes three arguments.
    _stringBuilder.append("SELECT * FROM calendar_entries WHERE dateEpochDay >= ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND shiftId IN (");
    final int _inputSize = shiftIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY dateEpochDay ASC");
    final String _sql = _stringBuilder.toString();
    // One slot for fromEpochDay plus one for each shift id; an empty list leaves IN (), which
    // SQLite treats as false, so no rows come back.
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fromEpochDay);
    _argIndex = 2;
    // Each element is unboxed to a long for bindLong, so the list must not contain null; for [7,
    // 9] index 2 gets 7 and index 3 gets 9.
    for (Long _item : shiftIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<CalendarEntryEntity>>() {
      @Override
      public List<CalendarEntryEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfJobId = CursorUtil.getColumnIndexOrThrow(_cursor, "jobId");
          final int _cursorIndexOfRotationId = CursorUtil.getColumnIndexOrThrow(_cursor, "rotationId");
          final int _cursorIndexOfDateEpochDay = CursorUtil.getColumnIndexOrThrow(_cursor, "dateEpochDay");
          final int _cursorIndexOfShiftId = CursorUtil.getColumnIndexOrThrow(_cursor, "shiftId");
          final List<CalendarEntryEntity> _result = new ArrayList<CalendarEntryEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final CalendarEntryEntity _item_1;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpJobId;
            _tmpJobId = _cursor.getLong(_cursorIndexOfJobId);
            final long _tmpRotationId;
            _tmpRotationId = _cursor.getLong(_cursorIndexOfRotationId);
            final long _tmpDateEpochDay;
            _tmpDateEpochDay = _cursor.getLong(_cursorIndexOfDateEpochDay);
            final Long _tmpShiftId;
            if (_cursor.isNull(_cursorIndexOfShiftId)) {
              _tmpShiftId = null;
            } else {
              _tmpShiftId = _cursor.getLong(_cursorIndexOfShiftId);
            }
            _item_1 = new CalendarEntryEntity(_tmpId,_tmpJobId,_tmpRotationId,_tmpDateEpochDay,_tmpShiftId);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getRangeWithShiftOnce(final long fromEpochDay, final long toEpochDay,
      final Continuation<? super List<CalendarEntryEntity>> $completion) {
    // Reads shift days in the inclusive range once, with no flow, across every job and rotation;
    // days with a null shiftId are skipped.
    final String _sql = "SELECT * FROM calendar_entries WHERE shiftId IS NOT NULL AND dateEpochDay BETWEEN ? AND ? ORDER BY dateEpochDay ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fromEpochDay);
    _argIndex = 2;
    _statement.bindLong(_argIndex, toEpochDay);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<CalendarEntryEntity>>() {
      @Override
      public List<CalendarEntryEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfJobId = CursorUtil.getColumnIndexOrThrow(_cursor, "jobId");
          final int _cursorIndexOfRotationId = CursorUtil.getColumnIndexOrThrow(_cursor, "rotationId");
          final int _cursorIndexOfDateEpochDay = CursorUtil.getColumnIndexOrThrow(_cursor, "dateEpochDay");
          final int _cursorIndexOfShiftId = CursorUtil.getColumnIndexOrThrow(_cursor, "shiftId");
          final List<CalendarEntryEntity> _result = new ArrayList<CalendarEntryEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final CalendarEntryEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpJobId;
            _tmpJobId = _cursor.getLong(_cursorIndexOfJobId);
            final long _tmpRotationId;
            _tmpRotationId = _cursor.getLong(_cursorIndexOfRotationId);
            final long _tmpDateEpochDay;
            _tmpDateEpochDay = _cursor.getLong(_cursorIndexOfDateEpochDay);
            final Long _tmpShiftId;
            if (_cursor.isNull(_cursorIndexOfShiftId)) {
              _tmpShiftId = null;
            } else {
              _tmpShiftId = _cursor.getLong(_cursorIndexOfShiftId);
            }
            _item = new CalendarEntryEntity(_tmpId,_tmpJobId,_tmpRotationId,_tmpDateEpochDay,_tmpShiftId);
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

  // Every column maps to a plain long, Long or String, so no type converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
