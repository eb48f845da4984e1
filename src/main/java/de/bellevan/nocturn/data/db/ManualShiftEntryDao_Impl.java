/*
 * Stores and reads manual_shift_entries rows, each tying a job id and a shift id to a day counted
 * as an epoch day. Two adapters are built once in the constructor and reused by the writes.
 * Inserts go through nullif, so an id of 0 gets a new row id, and deletes match on id alone. Each
 * write runs inside its own transaction. Reads either emit a fresh list whenever the table changes
 * or run once and return a list sorted by date, and in both cases the arguments are bound before
 * the background callable runs.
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
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ManualShiftEntryDao_Impl implements ManualShiftEntryDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter<ManualShiftEntryEntity> manualShiftEntryInsertionAdapter;

  // Matches on id alone, so the jobId, shiftId and dateEpochDay of the passed entity play no part
  // in the delete.
  private final EntityDeletionOrUpdateAdapter<ManualShiftEntryEntity> manualShiftEntryDeletionAdapter;

  public ManualShiftEntryDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.manualShiftEntryInsertionAdapter = new EntityInsertionAdapter<ManualShiftEntryEntity>(__db) {
      @Override
      protected String createQuery() {
        // nullif turns an id of 0 into NULL, so SQLite picks the next row id. Any other id is
        // stored as given. If that id already exists, OR REPLACE replaces the stored row.
        return "INSERT OR REPLACE INTO `manual_shift_entries` (`id`,`jobId`,`shiftId`,`dateEpochDay`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, ManualShiftEntryEntity entity) {
        // Position 1 feeds nullif. An entity with id 0 becomes a new row, while one with id 7
        // overwrites row 7 if that row exists.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getJobId());
        statement.bindLong(3, entity.getShiftId());
        statement.bindLong(4, entity.getDateEpochDay());
      }
    };
    this.manualShiftEntryDeletionAdapter = new EntityDeletionOrUpdateAdapter<ManualShiftEntryEntity>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `manual_shift_entries` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, ManualShiftEntryEntity entity) {
        statement.bindLong(1, entity.getId());
      }
    };
  }

  @Override
  public Object insert(final ManualShiftEntryEntity entry,
      final Continuation<? super Long> $completion) {
    // The true flag makes the call run on the transaction executor, and the callable opens and
    // closes the transaction itself.
    return CoroutinesRoom.execute(db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        db.beginTransaction();
        try {
          // Returns the row id SQLite stored, so a caller that passed id 0 learns the id that was
          // chosen.
          Long _result = manualShiftEntryInsertionAdapter.insertAndReturnId(entry);
          // Marking success before endTransaction is what commits the insert. If the insert
          // throws, this line is skipped and endTransaction rolls the insert back.
          db.setTransactionSuccessful();
          return _result;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final ManualShiftEntryEntity entry,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // An id with no stored row deletes nothing and raises no error.
          manualShiftEntryDeletionAdapter.handle(entry);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<ManualShiftEntryEntity>> observeRange(final long fromEpochDay,
      final long toEpochDay) {
    // BETWEEN includes both ends: from 100 to 102 returns days 100, 101 and 102, and a from
    // greater than to returns an empty list. With no ORDER BY, row order is left to SQLite.
    final String _sql = "SELECT * FROM manual_shift_entries WHERE dateEpochDay BETWEEN ? AND ?";
    // Bound once here and reused by every re-run of the callable below, so the statement must stay
    // unreleased while the flow lives.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fromEpochDay);
    _argIndex = 2;
    _statement.bindLong(_argIndex, toEpochDay);
    // Re-runs the callable and emits a new list on each change to manual_shift_entries. The false
    // flag keeps these reads outside a transaction.
    return CoroutinesRoom.createFlow(db, false, new String[] {"manual_shift_entries"}, new Callable<List<ManualShiftEntryEntity>>() {
      @Override
      public List<ManualShiftEntryEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfJobId = CursorUtil.getColumnIndexOrThrow(_cursor, "jobId");
          final int _cursorIndexOfShiftId = CursorUtil.getColumnIndexOrThrow(_cursor, "shiftId");
          final int _cursorIndexOfDateEpochDay = CursorUtil.getColumnIndexOrThrow(_cursor, "dateEpochDay");
          final List<ManualShiftEntryEntity> _result = new ArrayList<ManualShiftEntryEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ManualShiftEntryEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpJobId;
            _tmpJobId = _cursor.getLong(_cursorIndexOfJobId);
            final long _tmpShiftId;
            _tmpShiftId = _cursor.getLong(_cursorIndexOfShiftId);
            final long _tmpDateEpochDay;
            _tmpDateEpochDay = _cursor.getLong(_cursorIndexOfDateEpochDay);
            _item = new ManualShiftEntryEntity(_tmpId,_tmpJobId,_tmpShiftId,_tmpDateEpochDay);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releasing only when the callable is finalized keeps the statement valid for every later
        // emission.
        _statement.release();
      }
    });
  }

  @Override
  public Object getUpcomingForShiftIds(final List<Long> shiftIds, final long fromEpochDay,
      final Continuation<? super List<ManualShiftEntryEntity>> $completion) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM manual_shift_entries WHERE shiftId IN (");
    // Each id gets its own placeholder. For shiftIds [3, 8] the SQL reads "shiftId IN (?,?) AND
    // dateEpochDay >= ?" and takes three arguments.
    final int _inputSize = shiftIds.size();
    // An empty list writes IN (), which SQLite accepts and which matches no row, so the result is
    // empty.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND dateEpochDay >= ");
    _stringBuilder.append("?");
    // Earliest dates come first; every matching row comes back, as the declared query asks.
    _stringBuilder.append(" ORDER BY dateEpochDay");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : shiftIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    // fromEpochDay always follows the ids, at index size + 1; with two ids it binds at index 3.
    _argIndex = 1 + _inputSize;
    _statement.bindLong(_argIndex, fromEpochDay);
    // Lets the running query be cancelled when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<ManualShiftEntryEntity>>() {
      @Override
      public List<ManualShiftEntryEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfJobId = CursorUtil.getColumnIndexOrThrow(_cursor, "jobId");
          final int _cursorIndexOfShiftId = CursorUtil.getColumnIndexOrThrow(_cursor, "shiftId");
          final int _cursorIndexOfDateEpochDay = CursorUtil.getColumnIndexOrThrow(_cursor, "dateEpochDay");
          final List<ManualShiftEntryEntity> _result = new ArrayList<ManualShiftEntryEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ManualShiftEntryEntity _item_1;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpJobId;
            _tmpJobId = _cursor.getLong(_cursorIndexOfJobId);
            final long _tmpShiftId;
            _tmpShiftId = _cursor.getLong(_cursorIndexOfShiftId);
            final long _tmpDateEpochDay;
            _tmpDateEpochDay = _cursor.getLong(_cursorIndexOfDateEpochDay);
            _item_1 = new ManualShiftEntryEntity(_tmpId,_tmpJobId,_tmpShiftId,_tmpDateEpochDay);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
          // A one-shot query hands its statement back to the pool here, so the statement must not
          // be used after this call.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Empty because every column is a plain long, so no type converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
