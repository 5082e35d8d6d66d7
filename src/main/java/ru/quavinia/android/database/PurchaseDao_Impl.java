/*
 * Keeps Play Billing Purchase objects in the purchases table as an sku plus one text column.
 * serialize joins a purchase's original JSON and signature with a pipe, and parse splits them
 * apart again. insert stores that string, and removePurchase deletes rows whose data text equals
 * the serialized purchase. insertPurchases wraps the interface's per-purchase loop in one outer
 * transaction, so every nested insert joins it and the batch commits together. getAll reads
 * synchronously on the calling thread and rebuilds each purchase from its stored text.
 */
package ru.quavinia.android.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.vo.CachedPurchase;

/**
 * The data column holds a purchase as "originalJson|signature", the format of
 * PurchaseTypeConverter.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PurchaseDao_Impl implements PurchaseDao {
  private final RoomDatabase __db;

  // The binder writes the sku and the serialized purchase. With INSERT OR REPLACE, a row that
  // conflicts with a stored one on a unique key replaces it.
  private final EntityInsertionAdapter<CachedPurchase> __insertionAdapterOfCachedPurchase;

  private final SharedSQLiteStatement __preparedStmtOfRemovePurchase;

  public PurchaseDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCachedPurchase = new EntityInsertionAdapter<CachedPurchase>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `purchases` (`sku`,`data`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CachedPurchase value) {
        if (value.getSku() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSku());
        }
        final String _tmp;
        _tmp = serialize(value.getData());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
      }
    };
    this.__preparedStmtOfRemovePurchase = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM purchases WHERE data = ?";
        return _query;
      }
    };
  }

  private static String serialize(Purchase purchase) {
    // Example: the JSON {"a":1} with signature s becomes {"a":1}|s. A null purchase gives null,
    // which the callers bind as SQL NULL.
    return purchase == null ? null : purchase.getOriginalJson() + "|" + purchase.getSignature();
  }

  private static Purchase parse(String data) {
    if (data == null) {
      return null;
    }
    // split takes a regex, so the pipe must be escaped. For {"a":1}|s, part 0 is {"a":1} (the
    // JSON) and part 1 is s (the signature).
    final String[] _parts = data.split("\\|");
    try {
      return new Purchase(_parts[0], _parts[1]);
    } catch (JSONException e) {
      // The Purchase constructor's JSONException is checked, so it is rethrown unchecked and
      // getAll fails with it.
      throw new IllegalStateException(e);
    }
  }

  @Override
  public void insert(final CachedPurchase purchase) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCachedPurchase.insert(purchase);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertPurchases(final Purchase... purchases) {
    // This is the outer transaction, and each nested insert joins it. If any purchase throws
    // partway, setTransactionSuccessful is never reached, and none of the batch is kept.
    __db.beginTransaction();
    try {
      // Calls the interface's default body, which files each purchase under its first SKU by
      // calling insert.
      PurchaseDao.super.insertPurchases(purchases);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void removePurchase(final Purchase purchase) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemovePurchase.acquire();
    int _argIndex = 1;
    final String _tmp;
    // The match is on the exact serialized text, so the purchase must carry the same JSON and
    // signature it had when it was stored.
    _tmp = serialize(purchase);
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _tmp);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Returned in finally so the shared statement is freed even when the delete throws.
      __preparedStmtOfRemovePurchase.release(_stmt);
    }
  }

  @Override
  public List<CachedPurchase> getAll() {
    final String _sql = "SELECT * FROM purchases";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Throws if this thread is inside a suspending transaction. The read below runs at once on the
    // calling thread.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final List<CachedPurchase> _result = new ArrayList<CachedPurchase>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CachedPurchase _item;
        final String _tmpSku;
        _tmpSku = _cursor.getString(_cursorIndexOfSku);
        final Purchase _tmpData;
        // A NULL data column stays a null Purchase. Any other value goes through parse.
        _tmpData = parse(_cursor.getString(_cursorIndexOfData));
        _item = new CachedPurchase(_tmpSku,_tmpData);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Released right after the read because this query runs only once, unlike the LiveData
      // queries held by other DAOs.
      _statement.release();
    }
  }
}
