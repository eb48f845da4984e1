/*
 * Stores each job's lessons in Room and returns them sorted by time. A lesson belongs to a job
 * through jobId and to a weekday, and holds a start time split into hour and minute, a duration,
 * two wake offsets in minutes, a name and an ARGB color. Each write runs one adapter statement
 * inside a write transaction. observeForJob streams a job's whole week; getForJobAndWeekday reads
 * one day once, and getFirstForJobAndWeekday reads only that day's earliest lesson. All three
 * readers share the same column mapping, so the column lists of the adapters and the three cursor
 * loops must stay aligned.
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
 * Room data access for lessons. Insert replaces a row whose id already exists.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class LessonDao_Impl implements LessonDao {
  // Database whose executors, transactions and change tracking every method here goes through.
  private final RoomDatabase db;

  // Writes new lessons, replacing any row whose id is already taken.
  private final EntityInsertionAdapter<LessonEntity> lessonInsertionAdapter;

  private final EntityDeletionOrUpdateAdapter<LessonEntity> lessonDeletionAdapter;

  private final EntityDeletionOrUpdateAdapter<LessonEntity> lessonUpdateAdapter;

  public LessonDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.lessonInsertionAdapter = new EntityInsertionAdapter<LessonEntity>(__db) {
      @Override
      protected String createQuery() {
        // nullif makes a bound id of 0 stand for a new row whose id SQLite picks. A nonzero id
        // that is already taken replaces that row because of OR REPLACE.
        return "INSERT OR REPLACE INTO `lessons` (`id`,`jobId`,`weekday`,`name`,`colorArgb`,`startHour`,`startMinute`,`durationMinutes`,`earliestWakeOffsetMinutes`,`latestWakeupOffsetMinutes`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, LessonEntity entity) {
        // Parameters follow the column list one to one, from id at 1 to latestWakeupOffsetMinutes
        // at 10. Nearly every column is an integer, so a shifted index would write values into the
        // wrong columns without any error.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getJobId());
        statement.bindLong(3, entity.getWeekday());
        statement.bindString(4, entity.getName());
        // An ARGB int whose alpha byte is 0x80 or higher is negative. bindLong sign-extends it;
        // for example, 0xFF000000 is stored as -16777216, and getInt in the readers returns the
        // same int.
        statement.bindLong(5, entity.getColorArgb());
        statement.bindLong(6, entity.getStartHour());
        statement.bindLong(7, entity.getStartMinute());
        // Duration and both wake offsets are stored exactly as given, with no range check in this
        // class.
        statement.bindLong(8, entity.getDurationMinutes());
        statement.bindLong(9, entity.getEarliestWakeOffsetMinutes());
        statement.bindLong(10, entity.getLatestWakeupOffsetMinutes());
      }
    };
    this.lessonDeletionAdapter = new EntityDeletionOrUpdateAdapter<LessonEntity>(__db) {
      @Override
      protected String createQuery() {
        // Deletion uses only the lesson's id; all its other fields are ignored.
        return "DELETE FROM `lessons` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, LessonEntity entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.lessonUpdateAdapter = new EntityDeletionOrUpdateAdapter<LessonEntity>(__db) {
      @Override
      protected String createQuery() {
        // The entity's id appears both as a new value and in WHERE, so only that lesson is
        // rewritten. A missing id changes nothing and raises no error.
        return "UPDATE OR ABORT `lessons` SET `id` = ?,`jobId` = ?,`weekday` = ?,`name` = ?,`colorArgb` = ?,`startHour` = ?,`startMinute` = ?,`durationMinutes` = ?,`earliestWakeOffsetMinutes` = ?,`latestWakeupOffsetMinutes` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, LessonEntity entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getJobId());
        statement.bindLong(3, entity.getWeekday());
        statement.bindString(4, entity.getName());
        statement.bindLong(5, entity.getColorArgb());
        statement.bindLong(6, entity.getStartHour());
        statement.bindLong(7, entity.getStartMinute());
        statement.bindLong(8, entity.getDurationMinutes());
        statement.bindLong(9, entity.getEarliestWakeOffsetMinutes());
        statement.bindLong(10, entity.getLatestWakeupOffsetMinutes());
        statement.bindLong(11, entity.getId());
      }
    };
  }

  @Override
  public Object insert(final LessonEntity lesson, final Continuation<? super Long> $completion) {
    // Passing true selects Room's transaction executor. If the insert throws,
    // setTransactionSuccessful is skipped and endTransaction rolls it back.
    return CoroutinesRoom.execute(db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        db.beginTransaction();
        try {
          // For a lesson passed with id 0, the returned rowid is its assigned id. For a replaced
          // lesson, it is the id that was passed in.
          Long _result = lessonInsertionAdapter.insertAndReturnId(lesson);
          db.setTransactionSuccessful();
          return _result;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final LessonEntity lesson, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // The row count from handle is discarded, so deleting a lesson that no longer exists
          // looks like success.
          lessonDeletionAdapter.handle(lesson);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final LessonEntity lesson, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // As with delete, the changed-row count is dropped, and a missing id goes unnoticed.
          lessonUpdateAdapter.handle(lesson);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<LessonEntity>> observeForJob(final long jobId) {
    // Sorting by weekday, then hour, then minute turns (2, 8:30), (1, 9:00) and (1, 7:45) into (1,
    // 7:45), (1, 9:00), (2, 8:30). This matches clock order only while startMinute stays within 0
    // to 59.
    final String _sql = "SELECT * FROM lessons WHERE jobId = ? ORDER BY weekday, startHour, startMinute";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The jobId is bound once, and every later run of the Flow reuses that binding.
    _statement.bindLong(_argIndex, jobId);
    // Only the lessons table is tracked, so this Flow queries again on lesson writes but not on
    // changes that touch jobs alone.
    return CoroutinesRoom.createFlow(db, false, new String[] {"lessons"}, new Callable<List<LessonEntity>>() {
      @Override
      public List<LessonEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfJobId = CursorUtil.getColumnIndexOrThrow(_cursor, "jobId");
          final int _cursorIndexOfWeekday = CursorUtil.getColumnIndexOrThrow(_cursor, "weekday");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfColorArgb = CursorUtil.getColumnIndexOrThrow(_cursor, "colorArgb");
          final int _cursorIndexOfStartHour = CursorUtil.getColumnIndexOrThrow(_cursor, "startHour");
          final int _cursorIndexOfStartMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "startMinute");
          final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
          final int _cursorIndexOfEarliestWakeOffsetMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "earliestWakeOffsetMinutes");
          final int _cursorIndexOfLatestWakeupOffsetMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "latestWakeupOffsetMinutes");
          // The list is sized to the cursor's row count. A job with no lessons yields an empty
          // list rather than null.
          final List<LessonEntity> _result = new ArrayList<LessonEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final LessonEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpJobId;
            _tmpJobId = _cursor.getLong(_cursorIndexOfJobId);
            final int _tmpWeekday;
            _tmpWeekday = _cursor.getInt(_cursorIndexOfWeekday);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final int _tmpColorArgb;
            // Reading with getInt gives back the signed ARGB int exactly as it was bound.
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
            // Constructor arguments must keep the same order as the column list in the adapters.
            _item = new LessonEntity(_tmpId,_tmpJobId,_tmpWeekday,_tmpName,_tmpColorArgb,_tmpStartHour,_tmpStartMinute,_tmpDurationMinutes,_tmpEarliestWakeOffsetMinutes,_tmpLatestWakeupOffsetMinutes);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement is released only when the callable is finalized, because each emission of
        // the Flow reuses it.
        _statement.release();
      }
    });
  }

  @Override
  public Object getForJobAndWeekday(final long jobId, final int weekday,
      final Continuation<? super List<LessonEntity>> $completion) {
    // Within one day only the start time sorts the rows; for example, lessons at 10:15 and 8:00
    // come back as 8:00, then 10:15.
    final String _sql = "SELECT * FROM lessons WHERE jobId = ? AND weekday = ? ORDER BY startHour, startMinute";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, jobId);
    _argIndex = 2;
    // The weekday is bound as an integer and compared numerically with the stored weekday.
    _statement.bindLong(_argIndex, weekday);
    // The signal lets Room cancel the query if the calling coroutine is cancelled first.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<LessonEntity>>() {
      @Override
      public List<LessonEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfJobId = CursorUtil.getColumnIndexOrThrow(_cursor, "jobId");
          final int _cursorIndexOfWeekday = CursorUtil.getColumnIndexOrThrow(_cursor, "weekday");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfColorArgb = CursorUtil.getColumnIndexOrThrow(_cursor, "colorArgb");
          final int _cursorIndexOfStartHour = CursorUtil.getColumnIndexOrThrow(_cursor, "startHour");
          final int _cursorIndexOfStartMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "startMinute");
          final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
          final int _cursorIndexOfEarliestWakeOffsetMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "earliestWakeOffsetMinutes");
          final int _cursorIndexOfLatestWakeupOffsetMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "latestWakeupOffsetMinutes");
          // A day with no lessons for this job yields an empty list.
          final List<LessonEntity> _result = new ArrayList<LessonEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final LessonEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpJobId;
            _tmpJobId = _cursor.getLong(_cursorIndexOfJobId);
            final int _tmpWeekday;
            _tmpWeekday = _cursor.getInt(_cursorIndexOfWeekday);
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
            _item = new LessonEntity(_tmpId,_tmpJobId,_tmpWeekday,_tmpName,_tmpColorArgb,_tmpStartHour,_tmpStartMinute,_tmpDurationMinutes,_tmpEarliestWakeOffsetMinutes,_tmpLatestWakeupOffsetMinutes);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // A one-shot read releases its statement right after closing the cursor.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getFirstForJobAndWeekday(final long jobId, final int weekday,
      final Continuation<? super LessonEntity> $completion) {
    // LIMIT 1 applied after the sort keeps only the earliest lesson of the day; from lessons at
    // 10:15 and 8:00, only the 8:00 lesson is returned.
    final String _sql = "SELECT * FROM lessons WHERE jobId = ? AND weekday = ? ORDER BY startHour, startMinute LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, jobId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, weekday);
    // Cancelling the caller fires this signal and aborts the query if it is still running.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<LessonEntity>() {
      @Override
      public LessonEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfJobId = CursorUtil.getColumnIndexOrThrow(_cursor, "jobId");
          final int _cursorIndexOfWeekday = CursorUtil.getColumnIndexOrThrow(_cursor, "weekday");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfColorArgb = CursorUtil.getColumnIndexOrThrow(_cursor, "colorArgb");
          final int _cursorIndexOfStartHour = CursorUtil.getColumnIndexOrThrow(_cursor, "startHour");
          final int _cursorIndexOfStartMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "startMinute");
          final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
          final int _cursorIndexOfEarliestWakeOffsetMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "earliestWakeOffsetMinutes");
          final int _cursorIndexOfLatestWakeupOffsetMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "latestWakeupOffsetMinutes");
          final LessonEntity _result;
          // If the job has no lesson on that weekday, the cursor is empty and the result is null.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpJobId;
            _tmpJobId = _cursor.getLong(_cursorIndexOfJobId);
            final int _tmpWeekday;
            _tmpWeekday = _cursor.getInt(_cursorIndexOfWeekday);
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
            _result = new LessonEntity(_tmpId,_tmpJobId,_tmpWeekday,_tmpName,_tmpColorArgb,_tmpStartHour,_tmpStartMinute,_tmpDurationMinutes,_tmpEarliestWakeOffsetMinutes,_tmpLatestWakeupOffsetMinutes);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // The statement serves only this single run, so it goes back to the pool here.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns an empty list because every lesson column maps to a long, int or String without a type
  // converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
