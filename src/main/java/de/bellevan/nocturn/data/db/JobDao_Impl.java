/*
 * Keeps the jobs table in Room and reads it back for display and lookup. Each write runs one
 * adapter built in the constructor inside its own write transaction. Each read either returns a
 * Flow that queries again whenever Room sees the jobs table change, or runs once on Room's
 * executor while the caller suspends. A job carries only an id, a name and a mode, with name and
 * mode stored as text.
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
 * Room data access for jobs. Deleting a job cascades to its calendar_entries through the
 * foreign key, which NocturnDatabase_Impl switches on for every connection.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class JobDao_Impl implements JobDao {
  // Database whose executors, transactions and change tracking all methods here rely on.
  private final RoomDatabase db;

  private final EntityInsertionAdapter<JobEntity> jobInsertionAdapter;

  private final EntityDeletionOrUpdateAdapter<JobEntity> jobDeletionAdapter;

  private final EntityDeletionOrUpdateAdapter<JobEntity> jobUpdateAdapter;

  public JobDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.jobInsertionAdapter = new EntityInsertionAdapter<JobEntity>(__db) {
      // nullif in the VALUES list makes a bound id of 0 mean that SQLite picks a new id. Any
      // nonzero id is written as given.
      @Override
      protected String createQuery() {
        // OR REPLACE overwrites a row whose id already exists instead of failing the insert.
        return "INSERT OR REPLACE INTO `jobs` (`id`,`name`,`mode`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, JobEntity entity) {
        // Parameter indexes follow the column list: id first, then name, then mode.
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getName());
        statement.bindString(3, entity.getMode());
      }
    };
    this.jobDeletionAdapter = new EntityDeletionOrUpdateAdapter<JobEntity>(__db) {
      @Override
      protected String createQuery() {
        // Only the id of the passed job is used; its name and mode are ignored.
        return "DELETE FROM `jobs` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, JobEntity entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.jobUpdateAdapter = new EntityDeletionOrUpdateAdapter<JobEntity>(__db) {
      @Override
      protected String createQuery() {
        // The id is bound both as a new value and in WHERE, so only the row with the entity's own
        // id changes. A missing id changes nothing and raises no error.
        return "UPDATE OR ABORT `jobs` SET `id` = ?,`name` = ?,`mode` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, JobEntity entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getName());
        statement.bindString(3, entity.getMode());
        statement.bindLong(4, entity.getId());
      }
    };
  }

  @Override
  public Object insert(final JobEntity job, final Continuation<? super Long> $completion) {
    // Passing true selects Room's transaction executor. A failing insert skips
    // setTransactionSuccessful, so endTransaction rolls it back.
    return CoroutinesRoom.execute(db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        db.beginTransaction();
        try {
          // The returned rowid is the newly assigned id for a job passed with id 0. For a job that
          // replaced an existing row, it is that job's own id.
          Long _result = jobInsertionAdapter.insertAndReturnId(job);
          db.setTransactionSuccessful();
          return _result;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final JobEntity job, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // The deleted-row count from handle is dropped, so callers cannot tell whether a row
          // matched.
          jobDeletionAdapter.handle(job);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final JobEntity job, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          jobUpdateAdapter.handle(job);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<JobEntity>> observeAll() {
    // Ordering by rowid keeps the list in the same order on every emission, instead of whatever
    // order a table scan happens to give.
    final String _sql = "SELECT * FROM jobs ORDER BY rowid";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Any insert, update or delete on jobs through Room makes this Flow query again and emit the
    // full list.
    return CoroutinesRoom.createFlow(db, false, new String[] {"jobs"}, new Callable<List<JobEntity>>() {
      @Override
      public List<JobEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
          // The list is sized to the cursor's row count, so it never grows while being filled.
          final List<JobEntity> _result = new ArrayList<JobEntity>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext visits every row. An empty table
          // gives an empty list, never null.
          while (_cursor.moveToNext()) {
            final JobEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpMode;
            _tmpMode = _cursor.getString(_cursorIndexOfMode);
            _item = new JobEntity(_tmpId,_tmpName,_tmpMode);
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
  public Flow<JobEntity> observeById(final long id) {
    final String _sql = "SELECT * FROM jobs WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound once here, and every later run of the Flow reuses this binding.
    _statement.bindLong(_argIndex, id);
    // Because the whole jobs table is tracked, edits to other jobs also make this Flow query
    // again. It emits null while no job has this id, for example after deletion.
    return CoroutinesRoom.createFlow(db, false, new String[] {"jobs"}, new Callable<JobEntity>() {
      @Override
      public JobEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
          final JobEntity _result;
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpMode;
            _tmpMode = _cursor.getString(_cursorIndexOfMode);
            _result = new JobEntity(_tmpId,_tmpName,_tmpMode);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement stays bound for the life of the Flow and is returned to the pool only on
        // finalization.
        _statement.release();
      }
    });
  }

  @Override
  public Object getById(final long id, final Continuation<? super JobEntity> $completion) {
    final String _sql = "SELECT * FROM jobs WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // The signal lets Room abort the query when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<JobEntity>() {
      @Override
      public JobEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
          final JobEntity _result;
          // An unknown id leaves the cursor empty, so the suspended call resumes with null.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpMode;
            _tmpMode = _cursor.getString(_cursorIndexOfMode);
            _result = new JobEntity(_tmpId,_tmpName,_tmpMode);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // A one-shot read releases its statement right after use, unlike the Flow readers.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns an empty list because id, name and mode need no type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
