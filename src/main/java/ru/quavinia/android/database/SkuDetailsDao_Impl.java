/*
 * Caches Play Billing SKU details as AugmentedSkuDetails rows in sku_details, each tagged with a
 * type string that groups them. Each insert call writes one entity in its own transaction via
 * INSERT OR REPLACE. The interface's two-argument default builds that entity from a SkuDetails
 * with can_purchase set to true, then calls insert. getSkuDetails binds the type once and returns
 * LiveData that reruns its SELECT whenever any row of sku_details changes. Eight columns are bound
 * and read in the same order as the entity's constructor, with can_purchase held as an integer
 * flag and the rest as text.
 */
package ru.quavinia.android.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ru.quavinia.android.vo.AugmentedSkuDetails;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SkuDetailsDao_Impl implements SkuDetailsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AugmentedSkuDetails> __insertionAdapterOfAugmentedSkuDetails;

  public SkuDetailsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAugmentedSkuDetails = new EntityInsertionAdapter<AugmentedSkuDetails>(__db) {
      @Override
      public String createQuery() {
        // This column order fixes bind indices 1 to 8 below. Adding or moving a column means
        // changing both the query and every index after it.
        return "INSERT OR REPLACE INTO `sku_details` (`can_purchase`,`sku`,`sku_type`,`price`,`title`,`description`,`original_json`,`type`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AugmentedSkuDetails value) {
        final int _tmp;
        // true is stored as 1 and false as 0. The reader turns any non-zero value back into true.
        _tmp = value.getCanPurchase() ? 1 : 0;
        stmt.bindLong(1, _tmp);
        // Each text field that is null is bound with bindNull rather than passed to bindString.
        if (value.getSku() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSku());
        }
        if (value.getSkuType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSkuType());
        }
        if (value.getPrice() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPrice());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTitle());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDescription());
        }
        // original_json keeps the full Play JSON alongside the fields that are also stored in
        // their own columns.
        if (value.getOriginalJson() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getOriginalJson());
        }
        // type is the grouping key that getSkuDetails filters on. It is separate from sku_type,
        // which the interface default fills from the SkuDetails' own type.
        if (value.getType() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getType());
        }
      }
    };
  }

  @Override
  public void insert(final AugmentedSkuDetails details) {
    // Throws if this thread is inside a suspending transaction. The single row is then written
    // inside its own transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAugmentedSkuDetails.insert(details);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<AugmentedSkuDetails>> getSkuDetails(final String type) {
    // A null type binds NULL, and type = NULL matches nothing in SQL, so that LiveData yields
    // empty lists.
    final String _sql = "SELECT * FROM sku_details WHERE type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    // The tracker watches the whole table, so an insert of any type reruns this query, even one
    // that does not change its result.
    return __db.getInvalidationTracker().createLiveData(new String[]{"sku_details"}, false, new Callable<List<AugmentedSkuDetails>>() {
      @Override
      public List<AugmentedSkuDetails> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfCanPurchase = CursorUtil.getColumnIndexOrThrow(_cursor, "can_purchase");
          final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
          final int _cursorIndexOfSkuType = CursorUtil.getColumnIndexOrThrow(_cursor, "sku_type");
          final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfOriginalJson = CursorUtil.getColumnIndexOrThrow(_cursor, "original_json");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          // The list is presized to the row count. A type with no rows gives an empty list, not
          // null.
          final List<AugmentedSkuDetails> _result = new ArrayList<AugmentedSkuDetails>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AugmentedSkuDetails _item;
            final boolean _tmpCanPurchase;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfCanPurchase);
            _tmpCanPurchase = _tmp != 0;
            final String _tmpSku;
            _tmpSku = _cursor.getString(_cursorIndexOfSku);
            final String _tmpSkuType;
            _tmpSkuType = _cursor.getString(_cursorIndexOfSkuType);
            final String _tmpPrice;
            _tmpPrice = _cursor.getString(_cursorIndexOfPrice);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpOriginalJson;
            _tmpOriginalJson = _cursor.getString(_cursorIndexOfOriginalJson);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            // Arguments follow the same order the binder reads from the entity: can_purchase, sku,
            // sku_type, price, title, description, original_json, type.
            _item = new AugmentedSkuDetails(_tmpCanPurchase,_tmpSku,_tmpSkuType,_tmpPrice,_tmpTitle,_tmpDescription,_tmpOriginalJson,_tmpType);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The bound query returns to the pool only when the callable is collected, because reruns
        // reuse it until then.
        _statement.release();
      }
    });
  }
}
