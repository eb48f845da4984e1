/*
 * Reads and writes the holiday settings row through Room. insert and update each run one prepared
 * statement inside a write transaction on Room's executor. observe and getOnce run the same
 * single-row SELECT: observe as a Flow that runs again after every change Room records on
 * holiday_settings, getOnce as one suspending read. The two adapters built in the constructor own
 * the SQL and the binding of entity fields to parameters, so the DAO methods only wrap them in
 * transactions. The pooled query object is released as soon as getOnce finishes, but for observe
 * only when its callable is finalized, because that query is reused on every emission.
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

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Room data access for the single holiday_settings row. The reads take the first row, or null
 * when none exists.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class HolidaySettingsDao_Impl implements HolidaySettingsDao {
  // Database whose executors, transactions and change tracking every method here goes through.
  private final RoomDatabase db;

  // Holds the INSERT text and the binding logic; the entity's fields are bound again on each
  // insert call.
  private final EntityInsertionAdapter<HolidaySettingsEntity> holidaySettingsInsertionAdapter;

  private final EntityDeletionOrUpdateAdapter<HolidaySettingsEntity> holidaySettingsUpdateAdapter;

  public HolidaySettingsDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.holidaySettingsInsertionAdapter = new EntityInsertionAdapter<HolidaySettingsEntity>(__db) {
      @Override
      protected String createQuery() {
        // No nullif wraps the id here, so the id is written exactly as the entity holds it, 0
        // included. OR ABORT makes the insert fail if that id is already taken, and insert then
        // rolls back its transaction.
        return "INSERT OR ABORT INTO `holiday_settings` (`id`,`subdivisionCode`,`subdivisionLabel`,`showPublicHolidays`,`showSchoolHolidays`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, HolidaySettingsEntity entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getSubdivisionCode());
        statement.bindString(3, entity.getSubdivisionLabel());
        // SQLite has no boolean type, so each flag is stored as 1 or 0. The readers turn any
        // nonzero value back into true.
        final int _tmp = entity.getShowPublicHolidays() ? 1 : 0;
        statement.bindLong(4, _tmp);
        final int _tmp_1 = entity.getShowSchoolHolidays() ? 1 : 0;
        statement.bindLong(5, _tmp_1);
      }
    };
    this.holidaySettingsUpdateAdapter = new EntityDeletionOrUpdateAdapter<HolidaySettingsEntity>(__db) {
      @Override
      protected String createQuery() {
        // The id is bound both as a new value and in WHERE, so an update only rewrites the row
        // with the id the entity already carries. If no row has that id, nothing changes and no
        // error is raised.
        return "UPDATE OR ABORT `holiday_settings` SET `id` = ?,`subdivisionCode` = ?,`subdivisionLabel` = ?,`showPublicHolidays` = ?,`showSchoolHolidays` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, HolidaySettingsEntity entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getSubdivisionCode());
        statement.bindString(3, entity.getSubdivisionLabel());
        final int _tmp = entity.getShowPublicHolidays() ? 1 : 0;
        statement.bindLong(4, _tmp);
        final int _tmp_1 = entity.getShowSchoolHolidays() ? 1 : 0;
        statement.bindLong(5, _tmp_1);
        statement.bindLong(6, entity.getId());
      }
    };
  }

  @Override
  public Object insert(final HolidaySettingsEntity entity,
      final Continuation<? super Long> $completion) {
    // Passing true selects Room's transaction executor. The explicit transaction below still wraps
    // the single statement.
    return CoroutinesRoom.execute(db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        db.beginTransaction();
        try {
          // insertAndReturnId yields the rowid of the inserted row. It is returned only after
          // endTransaction has run in the finally block.
          Long _result = holidaySettingsInsertionAdapter.insertAndReturnId(entity);
          // If the insert throws, this line is skipped, and endTransaction rolls the insert back
          // before the exception reaches the suspended caller.
          db.setTransactionSuccessful();
          return _result;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final HolidaySettingsEntity entity,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // handle returns the number of changed rows, which is dropped here, so a caller cannot
          // tell an update of a missing row from a real one.
          holidaySettingsUpdateAdapter.handle(entity);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<HolidaySettingsEntity> observe() {
    final String _sql = "SELECT * FROM holiday_settings LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The Flow queries again after each change Room records on holiday_settings, so writes through
    // insert or update push a fresh value to collectors.
    return CoroutinesRoom.createFlow(db, false, new String[] {"holiday_settings"}, new Callable<HolidaySettingsEntity>() {
      @Override
      public HolidaySettingsEntity call() throws Exception {
        // Every run of the Flow reuses this one bound statement, so it must not be released inside
        // call.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Columns are looked up by name, which throws if a column is missing, rather than
          // relying on the column order of SELECT *.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSubdivisionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "subdivisionCode");
          final int _cursorIndexOfSubdivisionLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "subdivisionLabel");
          final int _cursorIndexOfShowPublicHolidays = CursorUtil.getColumnIndexOrThrow(_cursor, "showPublicHolidays");
          final int _cursorIndexOfShowSchoolHolidays = CursorUtil.getColumnIndexOrThrow(_cursor, "showSchoolHolidays");
          final HolidaySettingsEntity _result;
          // On an empty table moveToFirst returns false, and the result is null rather than an
          // exception.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpSubdivisionCode;
            _tmpSubdivisionCode = _cursor.getString(_cursorIndexOfSubdivisionCode);
            final String _tmpSubdivisionLabel;
            _tmpSubdivisionLabel = _cursor.getString(_cursorIndexOfSubdivisionLabel);
            final boolean _tmpShowPublicHolidays;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfShowPublicHolidays);
            _tmpShowPublicHolidays = _tmp != 0;
            final boolean _tmpShowSchoolHolidays;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfShowSchoolHolidays);
            _tmpShowSchoolHolidays = _tmp_1 != 0;
            _result = new HolidaySettingsEntity(_tmpId,_tmpSubdivisionCode,_tmpSubdivisionLabel,_tmpShowPublicHolidays,_tmpShowSchoolHolidays);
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
        // The statement is released only once the callable itself is finalized, because each new
        // emission of the Flow queries with it again.
        _statement.release();
      }
    });
  }

  @Override
  public Object getOnce(final Continuation<? super HolidaySettingsEntity> $completion) {
    final String _sql = "SELECT * FROM holiday_settings LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The signal lets Room cancel the running query when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<HolidaySettingsEntity>() {
      @Override
      public HolidaySettingsEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSubdivisionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "subdivisionCode");
          final int _cursorIndexOfSubdivisionLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "subdivisionLabel");
          final int _cursorIndexOfShowPublicHolidays = CursorUtil.getColumnIndexOrThrow(_cursor, "showPublicHolidays");
          final int _cursorIndexOfShowSchoolHolidays = CursorUtil.getColumnIndexOrThrow(_cursor, "showSchoolHolidays");
          final HolidaySettingsEntity _result;
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpSubdivisionCode;
            _tmpSubdivisionCode = _cursor.getString(_cursorIndexOfSubdivisionCode);
            final String _tmpSubdivisionLabel;
            _tmpSubdivisionLabel = _cursor.getString(_cursorIndexOfSubdivisionLabel);
            final boolean _tmpShowPublicHolidays;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfShowPublicHolidays);
            _tmpShowPublicHolidays = _tmp != 0;
            final boolean _tmpShowSchoolHolidays;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfShowSchoolHolidays);
            _tmpShowSchoolHolidays = _tmp_1 != 0;
            _result = new HolidaySettingsEntity(_tmpId,_tmpSubdivisionCode,_tmpSubdivisionLabel,_tmpShowPublicHolidays,_tmpShowSchoolHolidays);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // This read runs its statement only once, so the statement goes back to the pool as soon
          // as the cursor is closed.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns an empty list because every column maps directly to a long, String or boolean without
  // a type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
