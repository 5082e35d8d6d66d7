/*
 * Room data-access implementation for the pay_cash_variants table: writes lists of PayCash.Variant
 * with INSERT OR REPLACE, clears the table with one shared DELETE, and exposes the rows as an
 * RxJava Flowable. The Flowable reruns the query whenever the table changes and maps each row back
 * to a Variant. Each write runs in a transaction, and replaceVariants wraps its superclass body in
 * a single transaction so its steps commit or roll back together.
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
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import ru.quavinia.android.vo.PayCash;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PayCashVariantsDao_Impl extends PayCashVariantsDao {
  private final RoomDatabase __db;

  // Writes variants with INSERT OR REPLACE, so a row that clashes on a unique key replaces the
  // stored one.
  private final EntityInsertionAdapter<PayCash.Variant> __insertionAdapterOfVariant;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public PayCashVariantsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVariant = new EntityInsertionAdapter<PayCash.Variant>(__db) {
      @Override
      public String createQuery() {
        // Seven placeholders in bind order; the expire column holds the variant's date field.
        return "INSERT OR REPLACE INTO `pay_cash_variants` (`thing_name`,`price`,`thing_description`,`price_rub`,`price_bonus`,`bonus`,`expire`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PayCash.Variant value) {
        if (value.thingName == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.thingName);
        }
        // Nullable numbers bind NULL when absent rather than 0.
        if (value.price == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.price);
        }
        if (value.thingDescription == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.thingDescription);
        }
        if (value.priceRub == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.priceRub);
        }
        if (value.priceBonus == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.priceBonus);
        }
        if (value.bonus == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.bonus);
        }
        final Long _tmp;
        // The date is stored as the long from DateConverter; a null result becomes NULL.
        _tmp = DateConverter.dateToLong(value.date);
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM pay_cash_variants";
        return _query;
      }
    };
  }

  @Override
  void insert(final List<PayCash.Variant> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Writes the whole list in one transaction, so a failure partway leaves none of it stored.
      __insertionAdapterOfVariant.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void replaceVariants(final List<PayCash.Variant> variants) {
    __db.beginTransaction();
    try {
      // The whole superclass body runs in one transaction, so callers never see the table half
      // replaced once it commits.
      super.replaceVariants(variants);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared DELETE is acquired before the transaction starts and released in finally after it
    // ends.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public Flowable<List<PayCash.Variant>> getVariants() {
    final String _sql = "SELECT * FROM pay_cash_variants";
    // The query has no arguments, hence a placeholder count of 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The Flowable emits the list on subscription and again after each change to
    // pay_cash_variants.
    return RxRoom.createFlowable(__db, new String[]{"pay_cash_variants"}, new Callable<List<PayCash.Variant>>() {
      @Override
      public List<PayCash.Variant> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfThingName = CursorUtil.getColumnIndexOrThrow(_cursor, "thing_name");
          final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
          final int _cursorIndexOfThingDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "thing_description");
          final int _cursorIndexOfPriceRub = CursorUtil.getColumnIndexOrThrow(_cursor, "price_rub");
          final int _cursorIndexOfPriceBonus = CursorUtil.getColumnIndexOrThrow(_cursor, "price_bonus");
          final int _cursorIndexOfBonus = CursorUtil.getColumnIndexOrThrow(_cursor, "bonus");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expire");
          // Sized to the cursor's row count; an empty table gives an empty list, not null.
          final List<PayCash.Variant> _result = new ArrayList<PayCash.Variant>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PayCash.Variant _item;
            final String _tmpThingName;
            _tmpThingName = _cursor.getString(_cursorIndexOfThingName);
            final Integer _tmpPrice;
            if (_cursor.isNull(_cursorIndexOfPrice)) {
              _tmpPrice = null;
            } else {
              _tmpPrice = _cursor.getInt(_cursorIndexOfPrice);
            }
            final String _tmpThingDescription;
            _tmpThingDescription = _cursor.getString(_cursorIndexOfThingDescription);
            final String _tmpPriceRub;
            _tmpPriceRub = _cursor.getString(_cursorIndexOfPriceRub);
            final Integer _tmpPriceBonus;
            if (_cursor.isNull(_cursorIndexOfPriceBonus)) {
              _tmpPriceBonus = null;
            } else {
              _tmpPriceBonus = _cursor.getInt(_cursorIndexOfPriceBonus);
            }
            final Integer _tmpBonus;
            if (_cursor.isNull(_cursorIndexOfBonus)) {
              _tmpBonus = null;
            } else {
              _tmpBonus = _cursor.getInt(_cursorIndexOfBonus);
            }
            // The constructor takes six fields; date is set on the object afterwards from the
            // expire column.
            _item = new PayCash.Variant(_tmpThingName,_tmpPrice,_tmpThingDescription,_tmpPriceRub,_tmpPriceBonus,_tmpBonus);
            final Date _tmpDate;
            // NULL expire hands null to longToDate rather than 0.
            _tmpDate = DateConverter.longToDate(_cursor.isNull(_cursorIndexOfDate) ? null : _cursor.getLong(_cursorIndexOfDate));
            _item.date = _tmpDate;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is released only when the callable is garbage collected, since the
        // Flowable may rerun it until then.
        _statement.release();
      }
    });
  }
}
