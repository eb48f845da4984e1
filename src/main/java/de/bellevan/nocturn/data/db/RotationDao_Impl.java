/*
 * Keeps named rotations per job and, in a second table, their days, where each day sits at a
 * dayIndex and either points to a shift or holds none. The constructor builds one reusable
 * statement per kind of write: insert and update adapters for rotations, an insert adapter for
 * days, a delete-by-id adapter, and a shared statement that deletes all days of one rotation. Each
 * write commits in its own transaction, so replacing a rotation's days takes a deleteDays call and
 * an insertDays call with separate commits. Reads either observe one table and emit a new list on
 * every change, or run once and return a list or a single row.
 */
package de.bellevan.nocturn.data.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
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

@SuppressWarnings({"unchecked", "deprecation"})
public final class RotationDao_Impl implements RotationDao {
  private final RoomDatabase db;

  // Inserts or replaces a whole rotation row. An id of 0 yields a new id, and an existing non-zero
  // id overwrites that row.
  private final EntityInsertionAdapter<RotationEntity> rotationInsertionAdapter;

  // Day rows follow the same nullif and OR REPLACE rules, so a day carrying an existing non-zero
  // id overwrites that day.
  private final EntityInsertionAdapter<RotationDayEntity> rotationDayInsertionAdapter;

  private final EntityDeletionOrUpdateAdapter<RotationEntity> rotationDeletionAdapter;

  // Rewrites jobId and name of the row with the matching id. The id is bound twice, once as the
  // new value and once as the key.
  private final EntityDeletionOrUpdateAdapter<RotationEntity> rotationUpdateAdapter;

  // One compiled delete shared across calls. Each acquire must be paired with a release so the
  // next call can reuse the statement.
  private final SharedSQLiteStatement deleteDaysStatement;

  public RotationDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.rotationInsertionAdapter = new EntityInsertionAdapter<RotationEntity>(__db) {
      @Override
      protected String createQuery() {
        // nullif maps id 0 to NULL so SQLite assigns a fresh id. A non-zero id that already exists
        // makes OR REPLACE replace the stored row.
        return "INSERT OR REPLACE INTO `rotations` (`id`,`jobId`,`name`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, RotationEntity entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getJobId());
        statement.bindString(3, entity.getName());
      }
    };
    this.rotationDayInsertionAdapter = new EntityInsertionAdapter<RotationDayEntity>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `rotation_days` (`id`,`rotationId`,`dayIndex`,`shiftId`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, RotationDayEntity entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getRotationId());
        statement.bindLong(3, entity.getDayIndex());
        // A day without a shift stores SQL NULL rather than a number, and the readers below turn
        // that NULL back into a null Long.
        if (entity.getShiftId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getShiftId());
        }
      }
    };
    this.rotationDeletionAdapter = new EntityDeletionOrUpdateAdapter<RotationEntity>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `rotations` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, RotationEntity entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.rotationUpdateAdapter = new EntityDeletionOrUpdateAdapter<RotationEntity>(__db) {
      @Override
      protected String createQuery() {
        // OR ABORT makes a constraint failure cancel this statement and throw. An id with no
        // stored row updates nothing and raises no error.
        return "UPDATE OR ABORT `rotations` SET `id` = ?,`jobId` = ?,`name` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, RotationEntity entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getJobId());
        statement.bindString(3, entity.getName());
        // Position 4 is the WHERE key. Because position 1 binds the same id, the row keeps its id.
        statement.bindLong(4, entity.getId());
      }
    };
    this.deleteDaysStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM rotation_days WHERE rotationId = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final RotationEntity rotation, final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        db.beginTransaction();
        try {
          // Yields the id SQLite chose for an id of 0, or the stored id otherwise.
          Long _result = rotationInsertionAdapter.insertAndReturnId(rotation);
          db.setTransactionSuccessful();
          return _result;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertDays(final List<RotationDayEntity> days,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // The whole list goes in under one transaction, so one failing row rolls back the batch,
          // and an empty list commits with no change. Within the list, a later day with the same
          // non-zero id replaces an earlier one.
          rotationDayInsertionAdapter.insert(days);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final RotationEntity rotation, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // Deletes the rotations row by id only and issues no statement against rotation_days;
          // day rows are removed through deleteDays.
          rotationDeletionAdapter.handle(rotation);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final RotationEntity rotation, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          rotationUpdateAdapter.handle(rotation);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteDays(final long rotationId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The shared statement is acquired and bound before the transaction opens. The outer
        // finally returns it even when the delete throws.
        final SupportSQLiteStatement _stmt = deleteDaysStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, rotationId);
        try {
          db.beginTransaction();
          try {
            // Removes every day row of this rotation: a rotation with days 0 to 6 loses all seven,
            // and an unknown id removes nothing.
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            db.endTransaction();
          }
        } finally {
          // Hands the statement back only after endTransaction, ready for the next deleteDays
          // call.
          deleteDaysStatement.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<RotationEntity>> observeForJob(final long jobId) {
    // Rows come back sorted by name. The flow re-queries on any change to the rotations table,
    // including changes to other jobs' rows.
    final String _sql = "SELECT * FROM rotations WHERE jobId = ? ORDER BY name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, jobId);
    return CoroutinesRoom.createFlow(db, false, new String[] {"rotations"}, new Callable<List<RotationEntity>>() {
      @Override
      public List<RotationEntity> call() throws Exception {
        // Runs the query bound above again on each emission. An unknown job id gives an empty list
        // rather than an error.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfJobId = CursorUtil.getColumnIndexOrThrow(_cursor, "jobId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final List<RotationEntity> _result = new ArrayList<RotationEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RotationEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpJobId;
            _tmpJobId = _cursor.getLong(_cursorIndexOfJobId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item = new RotationEntity(_tmpId,_tmpJobId,_tmpName);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Held until the callable is finalized, because every re-run reuses this statement without
        // binding it again.
        _statement.release();
      }
    });
  }

  @Override
  public Flow<List<RotationEntity>> observeAll() {
    final String _sql = "SELECT * FROM rotations ORDER BY name";
    // No placeholders, so nothing is bound before the flow starts.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(db, false, new String[] {"rotations"}, new Callable<List<RotationEntity>>() {
      @Override
      public List<RotationEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfJobId = CursorUtil.getColumnIndexOrThrow(_cursor, "jobId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final List<RotationEntity> _result = new ArrayList<RotationEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RotationEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpJobId;
            _tmpJobId = _cursor.getLong(_cursorIndexOfJobId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item = new RotationEntity(_tmpId,_tmpJobId,_tmpName);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object getById(final long id, final Continuation<? super RotationEntity> $completion) {
    final String _sql = "SELECT * FROM rotations WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // A one-shot read off the transaction executor. The signal lets the query be cancelled along
    // with the calling coroutine.
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<RotationEntity>() {
      @Override
      public RotationEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfJobId = CursorUtil.getColumnIndexOrThrow(_cursor, "jobId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final RotationEntity _result;
          // Only the first row is read. Since the query selects by id, a missing id returns null
          // instead of throwing.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpJobId;
            _tmpJobId = _cursor.getLong(_cursorIndexOfJobId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _result = new RotationEntity(_tmpId,_tmpJobId,_tmpName);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // The statement goes back to the pool once the cursor is closed, so this query cannot be
          // re-run.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<RotationDayEntity>> observeDays(final long rotationId) {
    // Watches rotation_days only, so renaming a rotation triggers no new emission here. Days come
    // back in dayIndex order, for example 0, 1, 2.
    final String _sql = "SELECT * FROM rotation_days WHERE rotationId = ? ORDER BY dayIndex";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, rotationId);
    return CoroutinesRoom.createFlow(db, false, new String[] {"rotation_days"}, new Callable<List<RotationDayEntity>>() {
      @Override
      public List<RotationDayEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfRotationId = CursorUtil.getColumnIndexOrThrow(_cursor, "rotationId");
          final int _cursorIndexOfDayIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "dayIndex");
          final int _cursorIndexOfShiftId = CursorUtil.getColumnIndexOrThrow(_cursor, "shiftId");
          final List<RotationDayEntity> _result = new ArrayList<RotationDayEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RotationDayEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpRotationId;
            _tmpRotationId = _cursor.getLong(_cursorIndexOfRotationId);
            final int _tmpDayIndex;
            // dayIndex is read as an int to match the entity's field.
            _tmpDayIndex = _cursor.getInt(_cursorIndexOfDayIndex);
            final Long _tmpShiftId;
            // The isNull check keeps a day without a shift as null instead of relying on what
            // getLong returns for NULL.
            if (_cursor.isNull(_cursorIndexOfShiftId)) {
              _tmpShiftId = null;
            } else {
              _tmpShiftId = _cursor.getLong(_cursorIndexOfShiftId);
            }
            _item = new RotationDayEntity(_tmpId,_tmpRotationId,_tmpDayIndex,_tmpShiftId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object getDaysOnce(final long rotationId,
      final Continuation<? super List<RotationDayEntity>> $completion) {
    // Same query as observeDays, but it returns one snapshot instead of a stream and then releases
    // its statement.
    final String _sql = "SELECT * FROM rotation_days WHERE rotationId = ? ORDER BY dayIndex";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, rotationId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<RotationDayEntity>>() {
      @Override
      public List<RotationDayEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfRotationId = CursorUtil.getColumnIndexOrThrow(_cursor, "rotationId");
          final int _cursorIndexOfDayIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "dayIndex");
          final int _cursorIndexOfShiftId = CursorUtil.getColumnIndexOrThrow(_cursor, "shiftId");
          final List<RotationDayEntity> _result = new ArrayList<RotationDayEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RotationDayEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpRotationId;
            _tmpRotationId = _cursor.getLong(_cursorIndexOfRotationId);
            final int _tmpDayIndex;
            _tmpDayIndex = _cursor.getInt(_cursorIndexOfDayIndex);
            final Long _tmpShiftId;
            if (_cursor.isNull(_cursorIndexOfShiftId)) {
              _tmpShiftId = null;
            } else {
              _tmpShiftId = _cursor.getLong(_cursorIndexOfShiftId);
            }
            _item = new RotationDayEntity(_tmpId,_tmpRotationId,_tmpDayIndex,_tmpShiftId);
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

  // Empty because every column maps to a long, an int, a nullable Long or text, so no type
  // converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
