/*
 * Stores and reads the connection account through Room. insert, update and delete each pass the
 * entity to a prepared-statement adapter inside its own write transaction. observeAccount and
 * getAccountOnce run the same LIMIT 1 query: the first as a Flow that queries again after any
 * change to iobroker_accounts, the second once per call. Host, port, HTTPS flag and username are
 * written and read under the same column names by every adapter and reader, so a column added to
 * one of them must be added to all.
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
 * Room data access for iobroker_accounts. The reads take the first row only, since the app
 * keeps at most one account.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class IoBrokerAccountDao_Impl implements IoBrokerAccountDao {
  // Database whose executors, transactions and change tracking every method here uses.
  private final RoomDatabase db;

  private final EntityInsertionAdapter<IoBrokerAccountEntity> ioBrokerAccountInsertionAdapter;

  private final EntityDeletionOrUpdateAdapter<IoBrokerAccountEntity> ioBrokerAccountDeletionAdapter;

  private final EntityDeletionOrUpdateAdapter<IoBrokerAccountEntity> ioBrokerAccountUpdateAdapter;

  public IoBrokerAccountDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.ioBrokerAccountInsertionAdapter = new EntityInsertionAdapter<IoBrokerAccountEntity>(__db) {
      @Override
      protected String createQuery() {
        // nullif turns a bound id of 0 into NULL, so SQLite picks a new id for the row and insert
        // returns it. Any other id is kept as given, and OR ABORT fails the insert if that id is
        // already taken.
        return "INSERT OR ABORT INTO `iobroker_accounts` (`id`,`host`,`port`,`useHttps`,`username`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, IoBrokerAccountEntity entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getHost());
        // The int port is widened to long here and read back with getInt, so any int value comes
        // back unchanged.
        statement.bindLong(3, entity.getPort());
        // The HTTPS flag is stored as 1 or 0. The readers treat any nonzero value as true.
        final int _tmp = entity.getUseHttps() ? 1 : 0;
        statement.bindLong(4, _tmp);
        statement.bindString(5, entity.getUsername());
      }
    };
    this.ioBrokerAccountDeletionAdapter = new EntityDeletionOrUpdateAdapter<IoBrokerAccountEntity>(__db) {
      @Override
      protected String createQuery() {
        // Deletion matches on id alone, so the other fields of the passed entity are ignored. An
        // id with no row deletes nothing and raises no error.
        return "DELETE FROM `iobroker_accounts` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, IoBrokerAccountEntity entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.ioBrokerAccountUpdateAdapter = new EntityDeletionOrUpdateAdapter<IoBrokerAccountEntity>(__db) {
      @Override
      protected String createQuery() {
        // The WHERE clause uses the entity's own id, so an update rewrites only that row. With no
        // matching row it silently changes nothing.
        return "UPDATE OR ABORT `iobroker_accounts` SET `id` = ?,`host` = ?,`port` = ?,`useHttps` = ?,`username` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, IoBrokerAccountEntity entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getHost());
        statement.bindLong(3, entity.getPort());
        final int _tmp = entity.getUseHttps() ? 1 : 0;
        statement.bindLong(4, _tmp);
        statement.bindString(5, entity.getUsername());
        statement.bindLong(6, entity.getId());
      }
    };
  }

  @Override
  public Object insert(final IoBrokerAccountEntity account,
      final Continuation<? super Long> $completion) {
    // Passing true selects Room's transaction executor. A failure inside call skips
    // setTransactionSuccessful, and endTransaction then rolls the write back.
    return CoroutinesRoom.execute(db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        db.beginTransaction();
        try {
          // For an entity with id 0, the returned rowid is the only place the assigned id appears,
          // because the passed entity still holds 0.
          Long _result = ioBrokerAccountInsertionAdapter.insertAndReturnId(account);
          db.setTransactionSuccessful();
          return _result;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final IoBrokerAccountEntity account,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // The count of deleted rows is discarded, so deleting an already missing account looks
          // the same as a real delete.
          ioBrokerAccountDeletionAdapter.handle(account);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final IoBrokerAccountEntity account,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // As with delete, the changed-row count is dropped.
          ioBrokerAccountUpdateAdapter.handle(account);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<IoBrokerAccountEntity> observeAccount() {
    final String _sql = "SELECT * FROM iobroker_accounts LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The Flow queries again after each change to iobroker_accounts. Once the only account is
    // deleted, it emits null.
    return CoroutinesRoom.createFlow(db, false, new String[] {"iobroker_accounts"}, new Callable<IoBrokerAccountEntity>() {
      @Override
      public IoBrokerAccountEntity call() throws Exception {
        // The statement bound outside call is reused on every emission, so it is not released
        // here.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfHost = CursorUtil.getColumnIndexOrThrow(_cursor, "host");
          final int _cursorIndexOfPort = CursorUtil.getColumnIndexOrThrow(_cursor, "port");
          final int _cursorIndexOfUseHttps = CursorUtil.getColumnIndexOrThrow(_cursor, "useHttps");
          final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
          final IoBrokerAccountEntity _result;
          // With no row, moveToFirst fails and the result is null.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpHost;
            _tmpHost = _cursor.getString(_cursorIndexOfHost);
            final int _tmpPort;
            _tmpPort = _cursor.getInt(_cursorIndexOfPort);
            final boolean _tmpUseHttps;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfUseHttps);
            _tmpUseHttps = _tmp != 0;
            final String _tmpUsername;
            _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
            _result = new IoBrokerAccountEntity(_tmpId,_tmpHost,_tmpPort,_tmpUseHttps,_tmpUsername);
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
        // The statement is returned to the pool only when the callable is finalized, since the
        // Flow may still query with it until then.
        _statement.release();
      }
    });
  }

  @Override
  public Object getAccountOnce(final Continuation<? super IoBrokerAccountEntity> $completion) {
    final String _sql = "SELECT * FROM iobroker_accounts LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Cancelling the calling coroutine fires this signal, which aborts the query if it is still
    // running.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<IoBrokerAccountEntity>() {
      @Override
      public IoBrokerAccountEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfHost = CursorUtil.getColumnIndexOrThrow(_cursor, "host");
          final int _cursorIndexOfPort = CursorUtil.getColumnIndexOrThrow(_cursor, "port");
          final int _cursorIndexOfUseHttps = CursorUtil.getColumnIndexOrThrow(_cursor, "useHttps");
          final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
          final IoBrokerAccountEntity _result;
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpHost;
            _tmpHost = _cursor.getString(_cursorIndexOfHost);
            final int _tmpPort;
            _tmpPort = _cursor.getInt(_cursorIndexOfPort);
            final boolean _tmpUseHttps;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfUseHttps);
            _tmpUseHttps = _tmp != 0;
            final String _tmpUsername;
            _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
            _result = new IoBrokerAccountEntity(_tmpId,_tmpHost,_tmpPort,_tmpUseHttps,_tmpUsername);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // This statement serves a single run, so it is released together with the cursor.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns an empty list because host, port, flag and username all map to column types without a
  // converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
