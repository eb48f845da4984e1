/*
 * Implements TaskDao on a RoomDatabase by turning each call into SQLite work on the tasks table.
 * The constructor builds three adapters that bind a TaskEntity's eight fields to INSERT, UPDATE
 * and DELETE statements, and the suspend writes hand those adapters to CoroutinesRoom.execute
 * inside a transaction. Reads bind a RoomSQLiteQuery and map each cursor row back into a
 * TaskEntity, passing values in the constructor's field order. observeRange returns a Flow that
 * Room reruns whenever the tasks table is invalidated, while getById runs its query once and can
 * be cancelled with its coroutine.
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
 * Room data access for tasks. Each write runs in its own transaction.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TaskDao_Impl implements TaskDao {
  // Shared by every adapter and query, so all statements and transactions in this class run
  // against this one database.
  private final RoomDatabase db;

  // The adapters are built once in the constructor and reused for every write call.
  private final EntityInsertionAdapter<TaskEntity> taskInsertionAdapter;

  private final EntityDeletionOrUpdateAdapter<TaskEntity> taskDeletionAdapter;

  private final EntityDeletionOrUpdateAdapter<TaskEntity> taskUpdateAdapter;

  public TaskDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.taskInsertionAdapter = new EntityInsertionAdapter<TaskEntity>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a new key: a TaskEntity with
        // the default id 0 gets a fresh rowid, while one with id 7 is stored as 7, and if 7
        // already exists OR ABORT fails the insert with a constraint error.
        return "INSERT OR ABORT INTO `tasks` (`id`,`title`,`notes`,`dueEpochDay`,`dueEpochMillis`,`allDay`,`completed`,`colorArgb`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, TaskEntity entity) {
        // Bind positions 1 to 8 follow the column list in createQuery; moving one without the
        // other writes values into the wrong columns.
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getTitle());
        statement.bindString(3, entity.getNotes());
        statement.bindLong(4, entity.getDueEpochDay());
        // A null dueEpochMillis is stored as SQL NULL, which both readers below turn back into
        // null through isNull.
        if (entity.getDueEpochMillis() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getDueEpochMillis());
        }
        // SQLite has no boolean type, so flags are stored as 1 or 0, and the readers treat any
        // non-zero value as true.
        final int _tmp = entity.getAllDay() ? 1 : 0;
        statement.bindLong(6, _tmp);
        final int _tmp_1 = entity.getCompleted() ? 1 : 0;
        statement.bindLong(7, _tmp_1);
        statement.bindLong(8, entity.getColorArgb());
      }
    };
    this.taskDeletionAdapter = new EntityDeletionOrUpdateAdapter<TaskEntity>(__db) {
      @Override
      protected String createQuery() {
        // Deletes match on id alone, so the entity's other fields are ignored; an id with no row
        // deletes nothing and raises no error.
        return "DELETE FROM `tasks` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, TaskEntity entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.taskUpdateAdapter = new EntityDeletionOrUpdateAdapter<TaskEntity>(__db) {
      @Override
      protected String createQuery() {
        // The id appears both in SET and in WHERE, so the row keeps its key; if no row has that
        // id, nothing changes and no error is raised.
        return "UPDATE OR ABORT `tasks` SET `id` = ?,`title` = ?,`notes` = ?,`dueEpochDay` = ?,`dueEpochMillis` = ?,`allDay` = ?,`completed` = ?,`colorArgb` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, TaskEntity entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getTitle());
        statement.bindString(3, entity.getNotes());
        statement.bindLong(4, entity.getDueEpochDay());
        if (entity.getDueEpochMillis() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getDueEpochMillis());
        }
        final int _tmp = entity.getAllDay() ? 1 : 0;
        statement.bindLong(6, _tmp);
        final int _tmp_1 = entity.getCompleted() ? 1 : 0;
        statement.bindLong(7, _tmp_1);
        statement.bindLong(8, entity.getColorArgb());
        // Parameter 9 fills the WHERE clause and carries the same id as parameter 1.
        statement.bindLong(9, entity.getId());
      }
    };
  }

  @Override
  public Object insert(final TaskEntity task, final Continuation<? super Long> $completion) {
    // Passing true makes CoroutinesRoom treat the callable as transactional work and run it on the
    // database's transaction dispatcher, so the calling coroutine suspends instead of blocking.
    return CoroutinesRoom.execute(db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // Begin, mark successful, end in finally: if insertAndReturnId throws,
        // setTransactionSuccessful is skipped and endTransaction rolls the insert back.
        db.beginTransaction();
        try {
          // For an id of 0 this is the key SQLite assigned; otherwise it equals the id that was
          // passed in.
          Long _result = taskInsertionAdapter.insertAndReturnId(task);
          db.setTransactionSuccessful();
          return _result;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  // Same transaction pattern as insert; the Unit result only completes the suspend call.
  @Override
  public Object delete(final TaskEntity task, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // handle runs the bound DELETE for this one entity; the count of affected rows is
          // discarded.
          taskDeletionAdapter.handle(task);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  // Same transaction pattern as insert, with rollback if the UPDATE throws.
  @Override
  public Object update(final TaskEntity task, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // The affected-row count is discarded, so updating an id that does not exist completes
          // normally.
          taskUpdateAdapter.handle(task);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<TaskEntity>> observeRange(final long fromEpochDay, final long toEpochDay) {
    final String _sql = "SELECT * FROM tasks WHERE dueEpochDay BETWEEN ? AND ? ORDER BY dueEpochDay, id";
    // Takes a pooled query object sized for two arguments; the bound statement is reused every
    // time the Flow reruns.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // BETWEEN is inclusive at both ends: from 10 to 16 returns seven days of tasks, and a from
    // greater than to yields an empty list, not an error.
    _statement.bindLong(_argIndex, fromEpochDay);
    _argIndex = 2;
    _statement.bindLong(_argIndex, toEpochDay);
    // false means no transaction; the table array names what Room watches, so every write to tasks
    // makes the Flow query again and emit a fresh list, even when no row in the range changed.
    return CoroutinesRoom.createFlow(db, false, new String[] {"tasks"}, new Callable<List<TaskEntity>>() {
      @Override
      public List<TaskEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Column positions are looked up by name on each run, so the order of SELECT * does not
          // matter; a missing column throws before any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
          final int _cursorIndexOfDueEpochDay = CursorUtil.getColumnIndexOrThrow(_cursor, "dueEpochDay");
          final int _cursorIndexOfDueEpochMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "dueEpochMillis");
          final int _cursorIndexOfAllDay = CursorUtil.getColumnIndexOrThrow(_cursor, "allDay");
          final int _cursorIndexOfCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "completed");
          final int _cursorIndexOfColorArgb = CursorUtil.getColumnIndexOrThrow(_cursor, "colorArgb");
          // Presized to the row count; rows arrive sorted by dueEpochDay, then by ascending id
          // within the same day.
          final List<TaskEntity> _result = new ArrayList<TaskEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TaskEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpNotes;
            _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
            final long _tmpDueEpochDay;
            _tmpDueEpochDay = _cursor.getLong(_cursorIndexOfDueEpochDay);
            final Long _tmpDueEpochMillis;
            // isNull is checked first because getLong on a NULL column would read as 0 and lose
            // the difference between no time and a real value.
            if (_cursor.isNull(_cursorIndexOfDueEpochMillis)) {
              _tmpDueEpochMillis = null;
            } else {
              _tmpDueEpochMillis = _cursor.getLong(_cursorIndexOfDueEpochMillis);
            }
            final boolean _tmpAllDay;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAllDay);
            // Any non-zero value counts as true, matching the 1 or 0 the adapters write.
            _tmpAllDay = _tmp != 0;
            final boolean _tmpCompleted;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfCompleted);
            _tmpCompleted = _tmp_1 != 0;
            final int _tmpColorArgb;
            _tmpColorArgb = _cursor.getInt(_cursorIndexOfColorArgb);
            _item = new TaskEntity(_tmpId,_tmpTitle,_tmpNotes,_tmpDueEpochDay,_tmpDueEpochMillis,_tmpAllDay,_tmpCompleted,_tmpColorArgb);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed in finally so an exception while mapping does not leak the cursor; the
          // statement stays acquired because later reruns still need it.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled statement is returned only when this callable is garbage collected, since the
        // Flow may rerun the query at any time while it is alive.
        _statement.release();
      }
    });
  }

  @Override
  public Object getById(final long id, final Continuation<? super TaskEntity> $completion) {
    final String _sql = "SELECT * FROM tasks WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // Lets Room cancel the running SQLite query when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false marks a plain read that runs outside a transaction.
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<TaskEntity>() {
      @Override
      public TaskEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
          final int _cursorIndexOfDueEpochDay = CursorUtil.getColumnIndexOrThrow(_cursor, "dueEpochDay");
          final int _cursorIndexOfDueEpochMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "dueEpochMillis");
          final int _cursorIndexOfAllDay = CursorUtil.getColumnIndexOrThrow(_cursor, "allDay");
          final int _cursorIndexOfCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "completed");
          final int _cursorIndexOfColorArgb = CursorUtil.getColumnIndexOrThrow(_cursor, "colorArgb");
          final TaskEntity _result;
          // Only the first row is read; id is the primary key, so there is at most one match.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpNotes;
            _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
            final long _tmpDueEpochDay;
            _tmpDueEpochDay = _cursor.getLong(_cursorIndexOfDueEpochDay);
            final Long _tmpDueEpochMillis;
            if (_cursor.isNull(_cursorIndexOfDueEpochMillis)) {
              _tmpDueEpochMillis = null;
            } else {
              _tmpDueEpochMillis = _cursor.getLong(_cursorIndexOfDueEpochMillis);
            }
            final boolean _tmpAllDay;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAllDay);
            _tmpAllDay = _tmp != 0;
            final boolean _tmpCompleted;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfCompleted);
            _tmpCompleted = _tmp_1 != 0;
            final int _tmpColorArgb;
            _tmpColorArgb = _cursor.getInt(_cursorIndexOfColorArgb);
            _result = new TaskEntity(_tmpId,_tmpTitle,_tmpNotes,_tmpDueEpochDay,_tmpDueEpochMillis,_tmpAllDay,_tmpCompleted,_tmpColorArgb);
          } else {
            // An unknown id gives null rather than an exception.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Released right after the single run, unlike observeRange, whose statement has to live
          // as long as the Flow.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns an empty list: the task columns map straight to longs, strings, a nullable Long,
  // booleans and an int, so no type converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
