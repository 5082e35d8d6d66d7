/*
 * Implements BonusDao against the current_bonus table through Room. Writes run inside database
 * transactions. The two check-then-act helpers open an outer transaction around the base-class
 * logic, so the personal-row lookup and the delete or insert that depends on it commit together.
 * getAll returns a Flowable that re-reads the table when it changes, while getPersonal runs once
 * on the calling thread and returns the first row flagged personal, or null. Both readers build
 * each Bonus with the same column-to-constructor mapping.
 */
package ru.quavinia.android.database;

import android.database.Cursor;
import android.net.Uri;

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

import ru.quavinia.android.vo.Bonus;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BonusDao_Impl extends BonusDao {
  private final RoomDatabase __db;

  // Compiled INSERT OR REPLACE used by insert; it binds the seven columns from a Bonus in the
  // order listed in createQuery.
  private final EntityInsertionAdapter<Bonus> __insertionAdapterOfBonus;

  // Reusable DELETE statement; callers must acquire it and release it after use so the compiled
  // statement can be shared.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Converts between the Uri link and the text stored in image_url, both when binding and when
  // reading rows back.
  private final UriConverter __uriConverter = new UriConverter();

  public BonusDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBonus = new EntityInsertionAdapter<Bonus>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that clashes on a unique key is overwritten rather than rejected,
        // so writing the same bonus again replaces it.
        return "INSERT OR REPLACE INTO `current_bonus` (`id`,`bonus_id`,`coef`,`expire`,`title`,`image_url`,`is_personal`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Bonus value) {
        // Each nullable field binds SQL NULL instead of a value; column 1 (id) is filled from
        // getQuantity and read back through setQuantity.
        if (value.getQuantity() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getQuantity());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getAmount() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getAmount());
        }
        final Long _tmp;
        // Dates are stored as a long via DateConverter; a null result from the converter stores
        // NULL.
        _tmp = DateConverter.dateToLong(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        if (value.getDescription() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDescription());
        }
        final String _tmp_1;
        _tmp_1 = __uriConverter.fromUri(value.getLink());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_1);
        }
        final Integer _tmp_2;
        // The Boolean is stored as 1, 0 or NULL, so true, false and null all survive a round trip;
        // the readers map any non-zero value back to true.
        _tmp_2 = value.getActive() == null ? null : (value.getActive() ? 1 : 0);
        if (_tmp_2 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_2);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM current_bonus";
        return _query;
      }
    };
  }

  @Override
  public long insert(final Bonus bonus) {
    // Checks that the caller is not inside a suspending transaction before a blocking transaction
    // is opened here.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the written row; the transaction commits only if
      // setTransactionSuccessful is reached, and endTransaction in finally rolls back on an
      // exception.
      long _result = __insertionAdapterOfBonus.insertAndReturnId(bonus);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released after endTransaction,
    // so the next caller can reuse the compiled DELETE.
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
  public void deleteAllIfNoPersonal() {
    // Opens an outer transaction so getPersonal and deleteAll in the base method run as one unit;
    // deleteAll's own begin and end nest inside it, and nothing is committed until this level
    // ends.
    __db.beginTransaction();
    try {
      super.deleteAllIfNoPersonal();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertIfNoPersonal(Bonus bonus) {
    // Same outer transaction as deleteAllIfNoPersonal, so the personal-row lookup and the insert
    // commit or roll back together.
    __db.beginTransaction();
    try {
      super.insertIfNoPersonal(bonus);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Flowable<List<Bonus>> getAll() {
    final String _sql = "SELECT * FROM current_bonus";
    // Zero bind arguments; this one query object is reused by every re-run of the callable below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // RxRoom calls the callable again whenever current_bonus is reported changed, emitting a fresh
    // list each time.
    return RxRoom.createFlowable(__db, new String[]{"current_bonus"}, new Callable<List<Bonus>>() {
      @Override
      public List<Bonus> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are resolved once per run; getColumnIndexOrThrow fails at once if the
          // result lacks any of these columns.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfString = CursorUtil.getColumnIndexOrThrow(_cursor, "bonus_id");
          final int _cursorIndexOfCoef = CursorUtil.getColumnIndexOrThrow(_cursor, "coef");
          final int _cursorIndexOfExpire = CursorUtil.getColumnIndexOrThrow(_cursor, "expire");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfString_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
          final int _cursorIndexOfPersonal = CursorUtil.getColumnIndexOrThrow(_cursor, "is_personal");
          // Presized to the row count; an empty table yields an empty list, not null.
          final List<Bonus> _result = new ArrayList<Bonus>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Bonus _item;
            final String _tmpString;
            _tmpString = _cursor.getString(_cursorIndexOfString);
            final Integer _tmpCoef;
            if (_cursor.isNull(_cursorIndexOfCoef)) {
              _tmpCoef = null;
            } else {
              _tmpCoef = _cursor.getInt(_cursorIndexOfCoef);
            }
            final Date _tmpExpire;
            // A NULL expire column is passed to DateConverter as a null long, so the Bonus
            // receives whatever longToDate returns for null.
            _tmpExpire = DateConverter.longToDate(_cursor.isNull(_cursorIndexOfExpire) ? null : _cursor.getLong(_cursorIndexOfExpire));
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final Uri _tmpLink;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfString_1);
            _tmpLink = __uriConverter.toUri(_tmp);
            final Boolean _tmpActive;
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfPersonal)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfPersonal);
            }
            // Example: a stored 1 gives true, 0 gives false and NULL gives null.
            _tmpActive = _tmp_1 == null ? null : _tmp_1 != 0;
            _item = new Bonus(_tmpString,_tmpCoef,_tmpExpire,_tmpTitle,_tmpLink,_tmpActive);
            final Long _tmpQuantity;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpQuantity = null;
            } else {
              _tmpQuantity = _cursor.getLong(_cursorIndexOfId);
            }
            // id is not a constructor argument, so it is set after construction.
            _item.setQuantity(_tmpQuantity);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query object outlives individual runs, so it is released only when the callable
        // itself is garbage-collected.
        _statement.release();
      }
    });
  }

  @Override
  protected Bonus getPersonal() {
    // Only rows with is_personal exactly 1 match; rows stored as 0 or NULL are ignored.
    final String _sql = "SELECT * FROM current_bonus WHERE is_personal=1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfString = CursorUtil.getColumnIndexOrThrow(_cursor, "bonus_id");
      final int _cursorIndexOfCoef = CursorUtil.getColumnIndexOrThrow(_cursor, "coef");
      final int _cursorIndexOfExpire = CursorUtil.getColumnIndexOrThrow(_cursor, "expire");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfString_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
      final int _cursorIndexOfPersonal = CursorUtil.getColumnIndexOrThrow(_cursor, "is_personal");
      final Bonus _result;
      // Takes the first matching row only; when nothing matches the result is null, which the
      // base-class helpers treat as no personal bonus.
      if(_cursor.moveToFirst()) {
        final String _tmpString;
        _tmpString = _cursor.getString(_cursorIndexOfString);
        final Integer _tmpCoef;
        if (_cursor.isNull(_cursorIndexOfCoef)) {
          _tmpCoef = null;
        } else {
          _tmpCoef = _cursor.getInt(_cursorIndexOfCoef);
        }
        final Date _tmpExpire;
        _tmpExpire = DateConverter.longToDate(_cursor.isNull(_cursorIndexOfExpire) ? null : _cursor.getLong(_cursorIndexOfExpire));
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final Uri _tmpLink;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfString_1);
        _tmpLink = __uriConverter.toUri(_tmp);
        final Boolean _tmpActive;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfPersonal)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfPersonal);
        }
        _tmpActive = _tmp_1 == null ? null : _tmp_1 != 0;
        _result = new Bonus(_tmpString,_tmpCoef,_tmpExpire,_tmpTitle,_tmpLink,_tmpActive);
        final Long _tmpQuantity;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpQuantity = null;
        } else {
          _tmpQuantity = _cursor.getLong(_cursorIndexOfId);
        }
        _result.setQuantity(_tmpQuantity);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Unlike the Flowable reader, this one-shot query releases its statement as soon as the
      // cursor is closed.
      _statement.release();
    }
  }
}
