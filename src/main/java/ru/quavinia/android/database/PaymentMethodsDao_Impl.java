/*
 * Writes and reads PaymentMethod rows in the payment_methods table through a RoomDatabase.
 * insertAll stores a whole list in one transaction with INSERT OR REPLACE, so a row that collides
 * with a stored one on a unique key replaces it instead of failing. deleteAll empties the table
 * through a reusable prepared statement. loadAll returns LiveData whose SELECT reruns whenever the
 * invalidation tracker sees payment_methods change, so writes through the other two methods reach
 * observers. The icon Uri is kept as text in icon_url and converted both ways by one UriConverter.
 */
package ru.quavinia.android.database;

import android.database.Cursor;
import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ru.quavinia.android.vo.PaymentMethod;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PaymentMethodsDao_Impl implements PaymentMethodsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PaymentMethod> __insertionAdapterOfPaymentMethod;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // One instance serves both the insert binder and the loadAll reader, so icon_url text turns back
  // into a Uri by the same rules that wrote it.
  private final UriConverter __uriConverter = new UriConverter();

  public PaymentMethodsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPaymentMethod = new EntityInsertionAdapter<PaymentMethod>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `payment_methods` (`page_url`,`title`,`icon_url`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PaymentMethod value) {
        // Bind indices follow the INSERT column list: getCode fills page_url, getTitle fills title
        // and the converted icon fills icon_url. Null values go through bindNull.
        if (value.getCode() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCode());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        final String _tmp;
        _tmp = __uriConverter.fromUri(value.getIcon());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
      }
    };
    // Acquiring and releasing this statement around each delete lets repeated calls reuse one
    // compiled statement.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM payment_methods";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<PaymentMethod> methods) {
    // Throws if this thread is inside a suspending transaction, so this blocking call is not made
    // from there.
    __db.assertNotSuspendingTransaction();
    // The whole list goes in one transaction. If any row throws, endTransaction runs without
    // setTransactionSuccessful, and nothing from the list is kept.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPaymentMethod.insert(methods);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The release sits in finally, after the transaction ends, so the shared statement is
      // returned even when the delete throws.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public LiveData<List<PaymentMethod>> loadAll() {
    final String _sql = "SELECT * FROM payment_methods";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The query does not run here. The callable runs when the LiveData becomes active and again
    // after each change to payment_methods. The false flag means it is not wrapped in a
    // transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"payment_methods"}, false, new Callable<List<PaymentMethod>>() {
      @Override
      public List<PaymentMethod> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "page_url");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url");
          // An empty table yields an empty list, never null.
          final List<PaymentMethod> _result = new ArrayList<PaymentMethod>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PaymentMethod _item;
            final String _tmpCode;
            _tmpCode = _cursor.getString(_cursorIndexOfCode);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final Uri _tmpIcon;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfIcon);
            _tmpIcon = __uriConverter.toUri(_tmp);
            _item = new PaymentMethod(_tmpCode,_tmpTitle,_tmpIcon);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is released only when the callable is collected, because the LiveData
        // may rerun it any number of times until then.
        _statement.release();
      }
    });
  }
}
