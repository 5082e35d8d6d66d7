/*
 * Implements CitiesDao on the cities table through Room. insertAll and deleteByRegion each run in
 * their own transaction; deleteByRegion reuses a prepared statement. getByRegion returns LiveData
 * whose query runs again when the cities table changes and lists one region's cities ordered by
 * the sort column. Writing and reading share one column mapping: region_id holds getCountryId,
 * is_top holds getEnabled and sort holds getPosition.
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

import ru.quavinia.android.vo.City;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CitiesDao_Impl implements CitiesDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<City> __insertionAdapterOfCity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByRegion;

  public CitiesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCity = new EntityInsertionAdapter<City>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE lets a refreshed list overwrite stored rows that clash on a unique key
        // instead of failing the whole batch.
        return "INSERT OR REPLACE INTO `cities` (`id`,`name`,`region_id`,`is_top`,`sort`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, City value) {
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
        if (value.getCountryId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getCountryId());
        }
        final int _tmp;
        // is_top is bound from a boolean as 1 or 0, so unlike the other columns it is never
        // written as NULL.
        _tmp = value.getEnabled() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        if (value.getPosition() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getPosition());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM cities";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByRegion = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM cities WHERE region_id=?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(List<City> cities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in under one transaction: if any row fails, endTransaction rolls back
      // every row of this call.
      __insertionAdapterOfCity.insert(cities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByRegion(Long regionId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByRegion.acquire();
    // A null regionId binds NULL, and region_id = NULL matches no row in SQL, so nothing is
    // deleted.
    if (regionId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindLong(1, regionId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByRegion.release(_stmt);
    }
  }

  @Override
  public LiveData<List<City>> getByRegion(Long regionId) {
    final String _sql = "SELECT * FROM cities WHERE region_id=? ORDER BY sort";
    // One bind argument, set once here; every re-run of the LiveData query uses this same value.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (regionId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindLong(1, regionId);
    }
    // The false argument means the query is not wrapped in a transaction; the callable runs again
    // whenever the cities table is invalidated.
    return __db.getInvalidationTracker().createLiveData(new String[]{"cities"}, false, new Callable<List<City>>() {
      @Override
      public List<City> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfCountryId = CursorUtil.getColumnIndexOrThrow(_cursor, "region_id");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "is_top");
          final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
          final List<City> _result = new ArrayList<City>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final City _item;
            final Long _tmpId;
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
            // Any non-zero is_top reads back as true, matching the 1 written by bind.
            _tmpEnabled = _tmp != 0;
            final Integer _tmpPosition;
            if (_cursor.isNull(_cursorIndexOfPosition)) {
              _tmpPosition = null;
            } else {
              _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
            }
            // Example: a row with id 5, region_id 2, is_top 1 and sort 3 becomes City(5, name, 2,
            // true, 3).
            _item = new City(_tmpId,_tmpName,_tmpCountryId,_tmpEnabled,_tmpPosition);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released only when the callable is collected, since the LiveData may keep re-running the
        // query.
        _statement.release();
      }
    });
  }
}
