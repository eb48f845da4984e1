/*
 * Stores holidays keyed by subdivision code and reads them back. insertAll writes a batch in one
 * transaction, observeRange returns a Flow that queries again whenever the holidays table changes,
 * and countForYear returns a single count. Each holiday covers startEpochDay through endEpochDay
 * inclusive, and the two reads use those bounds differently: one tests for overlap, the other
 * looks only at the start day.
 */
package de.bellevan.nocturn.data.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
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
 * Room data access for holidays. Inserts skip rows that break the unique index, so fetching the
 * same holidays again adds nothing.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class HolidayDao_Impl implements HolidayDao {
  private final RoomDatabase db;

  // Built once and reused for every batch, so the insert SQL is compiled only once.
  private final EntityInsertionAdapter<HolidayEntity> holidayInsertionAdapter;

  public HolidayDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.holidayInsertionAdapter = new EntityInsertionAdapter<HolidayEntity>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) lets an entity with id 0 take a database-chosen key instead of colliding on
        // id 0.
        return "INSERT OR IGNORE INTO `holidays` (`id`,`subdivisionCode`,`type`,`name`,`startEpochDay`,`endEpochDay`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, HolidayEntity entity) {
        statement.bindLong(1, entity.getId());
        // These three strings are bound without a null branch, so subdivision code, type and name
        // must be present on every entity.
        statement.bindString(2, entity.getSubdivisionCode());
        statement.bindString(3, entity.getType());
        statement.bindString(4, entity.getName());
        statement.bindLong(5, entity.getStartEpochDay());
        statement.bindLong(6, entity.getEndEpochDay());
      }
    };
  }

  @Override
  public Object insertAll(final List<HolidayEntity> holidays,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // If any row throws, the whole batch rolls back, because setTransactionSuccessful is never
        // reached.
        db.beginTransaction();
        try {
          // OR IGNORE skips a holiday that the unique index already holds; the stored row stays.
          holidayInsertionAdapter.insert(holidays);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<HolidayEntity>> observeRange(final String subdivisionCode,
      final long fromEpochDay, final long toEpochDay) {
    // Selects holidays that overlap the window, not only those inside it: a holiday from day 95 to
    // 102 matches a window of 100 to 106, since 102 >= 100 and 95 <= 106.
    final String _sql = "SELECT * FROM holidays WHERE subdivisionCode = ? AND endEpochDay >= ? AND startEpochDay <= ? ORDER BY startEpochDay ASC, type ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindString(_argIndex, subdivisionCode);
    _argIndex = 2;
    _statement.bindLong(_argIndex, fromEpochDay);
    _argIndex = 3;
    _statement.bindLong(_argIndex, toEpochDay);
    // The query runs again after every write Room reports on the holidays table, so a newly
    // fetched batch shows up without another call.
    return CoroutinesRoom.createFlow(db, false, new String[] {"holidays"}, new Callable<List<HolidayEntity>>() {
      @Override
      public List<HolidayEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSubdivisionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "subdivisionCode");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfStartEpochDay = CursorUtil.getColumnIndexOrThrow(_cursor, "startEpochDay");
          final int _cursorIndexOfEndEpochDay = CursorUtil.getColumnIndexOrThrow(_cursor, "endEpochDay");
          final List<HolidayEntity> _result = new ArrayList<HolidayEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final HolidayEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpSubdivisionCode;
            _tmpSubdivisionCode = _cursor.getString(_cursorIndexOfSubdivisionCode);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final long _tmpStartEpochDay;
            _tmpStartEpochDay = _cursor.getLong(_cursorIndexOfStartEpochDay);
            final long _tmpEndEpochDay;
            _tmpEndEpochDay = _cursor.getLong(_cursorIndexOfEndEpochDay);
            _item = new HolidayEntity(_tmpId,_tmpSubdivisionCode,_tmpType,_tmpName,_tmpStartEpochDay,_tmpEndEpochDay);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement is freed only when the callable is collected, because the flow reuses it
        // for each re-query.
        _statement.release();
      }
    });
  }

  // Counts holidays of one type whose start day falls in the inclusive year bounds, so a holiday
  // that starts on the last day of the prior year and runs into this year is not counted.
  @Override
  public Object countForYear(final String subdivisionCode, final String type,
      final long yearStartEpochDay, final long yearEndEpochDay,
      final Continuation<? super Integer> $completion) {
    // COUNT(*) always yields one row, so the result is never null.
    final String _sql = "SELECT COUNT(*) FROM holidays WHERE subdivisionCode = ? AND type = ? AND startEpochDay >= ? AND startEpochDay <= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindString(_argIndex, subdivisionCode);
    _argIndex = 2;
    _statement.bindString(_argIndex, type);
    _argIndex = 3;
    _statement.bindLong(_argIndex, yearStartEpochDay);
    _argIndex = 4;
    _statement.bindLong(_argIndex, yearEndEpochDay);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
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

  // All columns are plain long or String, so no type converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
