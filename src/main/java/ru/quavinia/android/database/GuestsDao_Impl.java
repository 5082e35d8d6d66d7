/*
 * Stores guests in the guests table through Room. Writes go through an insertion adapter that maps
 * a Guest onto thirteen columns and two shared statements, one that clears the table and one that
 * sets the favorite and blocked flags; each runs in its own transaction. replaceAll wraps the base
 * class's delete-then-insert in an outer transaction. getAllFactory gives the paging library a
 * factory of LimitOffsetDataSource pages over all guests, and convertRows maps each page's cursor
 * back to Guest objects. Uri, list and Date fields pass through UriConverter,
 * ListOfStringConverter and DateConverter in both directions.
 */
package ru.quavinia.android.database;

import android.database.Cursor;
import android.net.Uri;

import androidx.paging.DataSource;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.quavinia.android.vo.Guest;

@SuppressWarnings({"unchecked", "deprecation"})
public final class GuestsDao_Impl extends GuestsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Guest> __insertionAdapterOfGuest;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfUpdateFlags;

  // The Uri and list converters are held per instance, while DateConverter is called through its
  // static methods.
  private final UriConverter uriConverter = new UriConverter();

  private final ListOfStringConverter listConverter = new ListOfStringConverter();

  public GuestsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGuest = new EntityInsertionAdapter<Guest>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE: a guest that conflicts with a stored key overwrites that row instead
        // of aborting the batch.
        return "INSERT OR REPLACE INTO `guests` (`login`,`name`,`sex`,`is_online`,`is_blocked`,`is_favorite`,`avatar_180`,`state`,`last_tms`,`strawberry`,`moderated`,`age`,`city`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Guest value) {
        if (value.getLogin() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getLogin());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getSex() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSex());
        }
        // A nullable Boolean has three stored states: null becomes SQL NULL, true becomes 1 and
        // false becomes 0; blocked, favorite, strawberry and moderated follow the same pattern.
        final Integer _tmp;
        if (value.getOnline() == null) {
          _tmp = null;
        } else {
          _tmp = value.getOnline() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        final Integer _tmp_1;
        if (value.getBlocked() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.getBlocked() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_1);
        }
        final Integer _tmp_2;
        if (value.getFavorite() == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = value.getFavorite() ? 1 : 0;
        }
        if (_tmp_2 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = uriConverter.fromUri(value.getAvatar());
        if (_tmp_3 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_3);
        }
        final String _tmp_4;
        // The state list is turned into JSON text by the list converter; a null result is stored
        // as NULL.
        _tmp_4 = listConverter.toJson(value.getState());
        if (_tmp_4 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_4);
        }
        final Long _tmp_5;
        // lastTms is stored as epoch milliseconds, so new Date(1000) is written as 1000 and a null
        // Date as NULL.
        _tmp_5 = DateConverter.dateToLong(value.getLastTms());
        if (_tmp_5 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp_5);
        }
        final Integer _tmp_6;
        if (value.getStrawberry() == null) {
          _tmp_6 = null;
        } else {
          _tmp_6 = value.getStrawberry() ? 1 : 0;
        }
        if (_tmp_6 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp_6);
        }
        final Integer _tmp_7;
        if (value.getModerated() == null) {
          _tmp_7 = null;
        } else {
          _tmp_7 = value.getModerated() ? 1 : 0;
        }
        if (_tmp_7 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp_7);
        }
        if (value.getAge() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getAge());
        }
        if (value.getCity() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getCity());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM guests";
        return _query;
      }
    };
    // Touches only is_favorite and is_blocked for one login; all other columns keep their inserted
    // values.
    this.__preparedStmtOfUpdateFlags = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE guests SET is_favorite = ?, is_blocked = ? WHERE login = ?";
        return _query;
      }
    };
  }

  @Override
  void deleteAll() {
    __db.assertNotSuspendingTransaction();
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
  public void updateFlags(String login, boolean favorite, boolean blocked) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFlags.acquire();
    // favorite and blocked are primitives, so they are always bound as 1 or 0 and never as NULL.
    final int _tmp;
    _tmp = favorite ? 1 : 0;
    _stmt.bindLong(1, _tmp);
    final int _tmp_1;
    _tmp_1 = blocked ? 1 : 0;
    _stmt.bindLong(2, _tmp_1);
    // A null login binds NULL, and login = NULL matches no row, so nothing is updated.
    if (login == null) {
      _stmt.bindNull(3);
    } else {
      _stmt.bindString(3, login);
    }
    __db.beginTransaction();
    try {
      // An unknown login is not an error; the update simply changes zero rows and still commits.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateFlags.release(_stmt);
    }
  }

  @Override
  public void insertAll(List<Guest> guests) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All guests are upserted in one transaction; a failure on any row rolls back the whole
      // batch.
      __insertionAdapterOfGuest.insert(guests);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public DataSource.Factory<Integer, Guest> getAllFactory() {
    final String _sql = "SELECT * FROM guests";
    // The same acquired query backs every data source the factory creates.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Each create returns a fresh data source; the paging library asks for a new one after a
    // change to guests invalidates the previous one.
    return new DataSource.Factory<Integer, Guest>() {
      @Override
      public LimitOffsetDataSource<Guest> create() {
        // Reads the query page by page with LIMIT and OFFSET, without a transaction (false), and
        // watches the guests table for changes.
        return new LimitOffsetDataSource<Guest>(__db, _statement, false, "guests") {
          @Override
          protected List<Guest> convertRows(Cursor cursor) {
            // Indexes are looked up by column name for each page, so the mapping does not rely on
            // the column order of SELECT *.
            final int _cursorIndexOfLogin = CursorUtil.getColumnIndexOrThrow(cursor, "login");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            final int _cursorIndexOfSex = CursorUtil.getColumnIndexOrThrow(cursor, "sex");
            final int _cursorIndexOfOnline = CursorUtil.getColumnIndexOrThrow(cursor, "is_online");
            final int _cursorIndexOfBlocked = CursorUtil.getColumnIndexOrThrow(cursor, "is_blocked");
            final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(cursor, "is_favorite");
            final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(cursor, "avatar_180");
            final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(cursor, "state");
            final int _cursorIndexOfLastTms = CursorUtil.getColumnIndexOrThrow(cursor, "last_tms");
            final int _cursorIndexOfStrawberry = CursorUtil.getColumnIndexOrThrow(cursor, "strawberry");
            final int _cursorIndexOfModerated = CursorUtil.getColumnIndexOrThrow(cursor, "moderated");
            final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(cursor, "age");
            final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(cursor, "city");
            final List<Guest> _result = new ArrayList<Guest>(cursor.getCount());
            while(cursor.moveToNext()) {
              final Guest _item;
              final String _tmpLogin;
              _tmpLogin = cursor.getString(_cursorIndexOfLogin);
              final String _tmpName;
              _tmpName = cursor.getString(_cursorIndexOfName);
              final String _tmpSex;
              _tmpSex = cursor.getString(_cursorIndexOfSex);
              final Boolean _tmpOnline;
              final Integer _tmp;
              if (cursor.isNull(_cursorIndexOfOnline)) {
                _tmp = null;
              } else {
                _tmp = cursor.getInt(_cursorIndexOfOnline);
              }
              // A NULL column gives a null Boolean; otherwise any non-zero value is true, so 2
              // gives true and 0 gives false.
              _tmpOnline = _tmp == null ? null : _tmp != 0;
              final Boolean _tmpBlocked;
              final Integer _tmp_1;
              if (cursor.isNull(_cursorIndexOfBlocked)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = cursor.getInt(_cursorIndexOfBlocked);
              }
              _tmpBlocked = _tmp_1 == null ? null : _tmp_1 != 0;
              final Boolean _tmpFavorite;
              final Integer _tmp_2;
              if (cursor.isNull(_cursorIndexOfFavorite)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = cursor.getInt(_cursorIndexOfFavorite);
              }
              _tmpFavorite = _tmp_2 == null ? null : _tmp_2 != 0;
              final String _tmp_3;
              // getString returns null for a NULL column, and that null is what reaches the Uri
              // converter.
              _tmp_3 = cursor.getString(_cursorIndexOfAvatar);
              final Uri _tmpAvatar;
              _tmpAvatar = uriConverter.toUri(_tmp_3);
              final List<String> _tmpState;
              final String _tmp_4;
              _tmp_4 = cursor.getString(_cursorIndexOfState);
              // The JSON text goes back to a List of String through the list converter, which
              // receives null when the column is NULL.
              _tmpState = listConverter.fromJson(_tmp_4);
              final Date _tmpLastTms;
              final Long _tmp_5;
              if (cursor.isNull(_cursorIndexOfLastTms)) {
                _tmp_5 = null;
              } else {
                _tmp_5 = cursor.getLong(_cursorIndexOfLastTms);
              }
              // A NULL last_tms gives a null Date; a stored 1000 gives new Date(1000).
              _tmpLastTms = DateConverter.longToDate(_tmp_5);
              final Boolean _tmpStrawberry;
              final Integer _tmp_6;
              if (cursor.isNull(_cursorIndexOfStrawberry)) {
                _tmp_6 = null;
              } else {
                _tmp_6 = cursor.getInt(_cursorIndexOfStrawberry);
              }
              _tmpStrawberry = _tmp_6 == null ? null : _tmp_6 != 0;
              final Boolean _tmpModerated;
              final Integer _tmp_7;
              if (cursor.isNull(_cursorIndexOfModerated)) {
                _tmp_7 = null;
              } else {
                _tmp_7 = cursor.getInt(_cursorIndexOfModerated);
              }
              _tmpModerated = _tmp_7 == null ? null : _tmp_7 != 0;
              final Integer _tmpAge;
              if (cursor.isNull(_cursorIndexOfAge)) {
                _tmpAge = null;
              } else {
                _tmpAge = cursor.getInt(_cursorIndexOfAge);
              }
              final String _tmpCity;
              _tmpCity = cursor.getString(_cursorIndexOfCity);
              // The constructor order differs from the column order: age and avatar come before
              // state and the flags, and city comes last.
              _item = new Guest(_tmpLogin,_tmpName,_tmpSex,_tmpAge,_tmpAvatar,_tmpState,_tmpOnline,_tmpBlocked,_tmpFavorite,_tmpLastTms,_tmpStrawberry,_tmpModerated,_tmpCity);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  public void replaceAll(List<Guest> guests) {
    // The outer transaction makes deleteAll and insertAll commit together; the inner transactions
    // nest inside it, so if inserting fails, the deletion is rolled back too and the previous
    // guests remain.
    __db.beginTransaction();
    try {
      super.replaceAll(guests);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
