/*
 * Keeps rows of the counters table through Room: a single-row upsert, a delete of the whole table,
 * and a read of every row as a Flowable. The constructor builds the insertion adapter and the
 * shared DELETE statement once against the same RoomDatabase, and every later call reuses them.
 * Each write runs in its own transaction. The read is run again by RxRoom each time the counters
 * table is invalidated, so subscribers get a fresh list after each insert or delete.
 */
package ru.quavinia.android.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ru.quavinia.android.vo.Counter;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CounterDao_Impl implements CounterDao {
  private final RoomDatabase __db;

  // Binds a Counter into an INSERT OR REPLACE, so a row that conflicts with a stored key
  // overwrites it instead of aborting the insert.
  private final EntityInsertionAdapter<Counter> __insertionAdapterOfCounter;

  // One compiled DELETE shared across calls; acquire hands it out and release must return it
  // before another caller can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfClear;

  public CounterDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCounter = new EntityInsertionAdapter<Counter>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `counters` (`_id`,`type`,`count`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Counter value) {
        stmt.bindLong(1, value.id);
        // A null type is stored as SQL NULL, while id and count are bound with no null check.
        if (value.type == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.type);
        }
        stmt.bindLong(3, value.count);
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM counters";
        return _query;
      }
    };
  }

  @Override
  public void deleteAll() {
    // Room checks here that no suspending transaction is in progress before this blocking write
    // starts.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction runs even when the delete throws, and it rolls back unless
      // setTransactionSuccessful was reached; the statement is released only after that, so the
      // next caller gets it back.
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public void insert(Counter counter) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCounter.insert(counter);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Flowable<List<Counter>> getAll() {
    final String _sql = "SELECT * FROM counters";
    // Zero bind arguments, because the SQL has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // RxRoom runs the callable again and emits a new list each time the counters table changes.
    return RxRoom.createFlowable(__db, new String[]{"counters"}, new Callable<List<Counter>>() {
      @Override
      public List<Counter> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
          // Sized to the row count; an empty table yields an empty list, not null.
          final List<Counter> _result = new ArrayList<Counter>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Counter _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(_cursorIndexOfType);
            }
            final int _tmpCount;
            _tmpCount = _cursor.getInt(_cursorIndexOfCount);
            _item = new Counter(_tmpId,_tmpType,_tmpCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query is released only when the callable is collected, because the Flowable may
      // run it many times before then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
