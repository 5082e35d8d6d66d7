/*
 * Persists Region rows in the regions table and reads them back per country. insertAll writes a
 * list in one transaction using INSERT OR REPLACE. deleteByCountry removes every row with a given
 * country_id through a shared prepared statement. loadByCountry binds the country id once and
 * returns LiveData whose query, ordered by sort, reruns whenever the regions table changes, so a
 * delete followed by insertAll reaches observers. getParentId is written to country_id, getEnabled
 * to is_top and getSortOrder to sort, and the reader hands the columns to the Region constructor
 * in that same order.
 */
package ru.quavinia.android.database;

import android.database.Cursor;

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

import ru.quavinia.android.vo.Region;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RegionsDao_Impl implements RegionsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Region> __insertionAdapterOfRegion;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByCountry;

  public RegionsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Each nullable boxed field is bound with bindNull when it is null. A Long or Integer is
    // otherwise unboxed into bindLong.
    this.__insertionAdapterOfRegion = new EntityInsertionAdapter<Region>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `regions` (`id`,`name`,`country_id`,`is_top`,`sort`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Region value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getParentId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getParentId());
        }
        final int _tmp;
        // The boolean is stored as 1 or 0. On reading, any non-zero value counts as true.
        _tmp = value.getEnabled() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        if (value.getSortOrder() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getSortOrder());
        }
      }
    };
    // Acquired and released per call, so repeated deletes reuse one compiled statement.
    this.__preparedStmtOfDeleteByCountry = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM regions WHERE country_id=?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(List<Region> regions) {
    // Throws if this thread is inside a suspending transaction. The whole list is then written in
    // one transaction, so a failing row leaves none of it stored.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRegion.insert(regions);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByCountry(Long countryId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByCountry.acquire();
    // A null countryId binds NULL, and country_id=NULL is never true in SQL, so nothing is
    // deleted.
    if (countryId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindLong(1, countryId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction, in finally, so the statement is returned even if the delete
      // throws.
      __preparedStmtOfDeleteByCountry.release(_stmt);
    }
  }

  @Override
  public LiveData<List<Region>> loadByCountry(Long countryId) {
    // The default sort order is ascending, and SQLite places NULL before any number. Sort values
    // null, 2 and 1 come back as null, 1, 2.
    final String _sql = "SELECT * FROM regions WHERE country_id=? ORDER BY sort";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // The same NULL rule applies here: a null countryId matches no rows, and the LiveData yields
    // empty lists.
    if (countryId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindLong(1, countryId);
    }
    // The tracker watches the whole regions table, so a change to any country reruns this query,
    // not only a change to the bound one.
    return __db.getInvalidationTracker().createLiveData(new String[]{"regions"}, false, new Callable<List<Region>>() {
      @Override
      public List<Region> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfCountryId = CursorUtil.getColumnIndexOrThrow(_cursor, "country_id");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "is_top");
          final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
          final List<Region> _result = new ArrayList<Region>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Region _item;
            final Long _tmpId;
            // The isNull checks keep missing ids and country ids as null instead of the 0 that
            // getLong would give.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final Long _tmpCountryId;
            if (_cursor.isNull(_cursorIndexOfCountryId)) {
              _tmpCountryId = null;
            } else {
              _tmpCountryId = _cursor.getLong(_cursorIndexOfCountryId);
            }
            final boolean _tmpEnabled;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfEnabled);
            _tmpEnabled = _tmp != 0;
            final Integer _tmpPosition;
            // A NULL sort stays a null Integer rather than becoming 0.
            if (_cursor.isNull(_cursorIndexOfPosition)) {
              _tmpPosition = null;
            } else {
              _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
            }
            // Values go to the constructor in column order: id, name, country_id, is_top, sort.
            _item = new Region(_tmpId,_tmpName,_tmpCountryId,_tmpEnabled,_tmpPosition);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The bound query is released only when the callable is collected, because the LiveData
        // may rerun it many times before then.
        _statement.release();
      }
    });
  }
}
