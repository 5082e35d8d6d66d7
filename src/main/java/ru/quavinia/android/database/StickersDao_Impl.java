/*
 * Caches StickerSet packs in the stickers table. insertAll writes a list in one transaction with
 * INSERT OR REPLACE, and deleteAll clears every row through a shared prepared statement. On the
 * way in, each set's icon Uri, its map of stickers and its date are turned into storable values.
 * UriConverter produces text, MapOfStringConverter produces JSON text and DateConverter produces a
 * Long in the expire column. loadAll reverses all three. loadAll returns LiveData whose query
 * reruns whenever the stickers table changes. The date is not a constructor argument, so the
 * reader builds each set from the first three columns and then sets its date.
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
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import ru.quavinia.android.vo.StickerSet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class StickersDao_Impl implements StickersDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<StickerSet> __insertionAdapterOfStickerSet;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final UriConverter __uriConverter = new UriConverter();

  // Converter instances belong to this DAO, while DateConverter is reached through static methods.
  private final MapOfStringConverter __mapOfStringConverter = new MapOfStringConverter();

  public StickersDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStickerSet = new EntityInsertionAdapter<StickerSet>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `stickers` (`pack_name`,`category_ico`,`stickers`,`expire`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StickerSet value) {
        if (value.getPackName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPackName());
        }
        final String _tmp;
        // A null result from the converter is stored as SQL NULL through bindNull.
        _tmp = __uriConverter.fromUri(value.getCategoryIco());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        final String _tmp_1;
        // The whole sticker map is stored as a single JSON string in one column.
        _tmp_1 = __mapOfStringConverter.toJson(value.getStickers());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_1);
        }
        final Long _tmp_2;
        // DateConverter yields a boxed Long that may be null. Null goes through bindNull, and any
        // other value is unboxed for bindLong.
        _tmp_2 = DateConverter.dateToLong(value.getDate());
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_2);
        }
      }
    };
    // Acquired and released around each delete, so repeated calls reuse one compiled statement.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM stickers";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<StickerSet> sets) {
    // Throws if this thread is inside a suspending transaction. A failing row then rolls back the
    // whole list, because setTransactionSuccessful is skipped.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfStickerSet.insert(sets);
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
      // Released in finally, after endTransaction, so the statement is returned even if the delete
      // throws.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public LiveData<List<StickerSet>> loadAll() {
    final String _sql = "SELECT * FROM stickers";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The callable runs when the LiveData is active and again after each change to stickers. The
    // false flag means it runs outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"stickers"}, false, new Callable<List<StickerSet>>() {
      @Override
      public List<StickerSet> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfPackName = CursorUtil.getColumnIndexOrThrow(_cursor, "pack_name");
          final int _cursorIndexOfCategoryIco = CursorUtil.getColumnIndexOrThrow(_cursor, "category_ico");
          final int _cursorIndexOfStickers = CursorUtil.getColumnIndexOrThrow(_cursor, "stickers");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expire");
          final List<StickerSet> _result = new ArrayList<StickerSet>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final StickerSet _item;
            final String _tmpPackName;
            _tmpPackName = _cursor.getString(_cursorIndexOfPackName);
            final Uri _tmpCategoryIco;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfCategoryIco);
            _tmpCategoryIco = __uriConverter.toUri(_tmp);
            final Map<String, String> _tmpStickers;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfStickers);
            // The JSON text is parsed back into a Map by the same converter instance that wrote
            // it.
            _tmpStickers = __mapOfStringConverter.fromJson(_tmp_1);
            // The set is built from the first three columns, and the date is applied afterwards
            // through setDate.
            _item = new StickerSet(_tmpPackName,_tmpCategoryIco,_tmpStickers);
            final Date _tmpDate;
            // A NULL expire is passed on as null instead of the 0 that getLong would return, so
            // longToDate receives the missing value.
            _tmpDate = DateConverter.longToDate(_cursor.isNull(_cursorIndexOfDate) ? null : _cursor.getLong(_cursorIndexOfDate));
            _item.setDate(_tmpDate);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is freed only when the callable is collected, since the LiveData reruns
        // it until then.
        _statement.release();
      }
    });
  }
}
