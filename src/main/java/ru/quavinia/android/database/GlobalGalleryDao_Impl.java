/*
 * Keeps GlobalGallery.PhotoGallery entries in the photo_gallery table through Room. Inserts and
 * deletes each run in their own transaction, using one insertion adapter and two shared statements
 * built once in the constructor. getAll exposes LiveData holding at most the 50 rows with the
 * highest item_id, refreshed when the table changes. The avatar Uri fields go through the shared
 * UriConverter, to text on write and back to Uri on read.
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

import ru.quavinia.android.vo.GlobalGallery;
import ru.quavinia.android.vo.GlobalGallery.PhotoGallery;

@SuppressWarnings({"unchecked", "deprecation"})
public final class GlobalGalleryDao_Impl implements GlobalGalleryDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<GlobalGallery.PhotoGallery> __insertionAdapterOfPhotoGallery;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // One converter instance serves both the insert binding and the row mapping in getAll.
  private final UriConverter uriConverter = new UriConverter();

  public GlobalGalleryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPhotoGallery = new EntityInsertionAdapter<GlobalGallery.PhotoGallery>(__db) {
      @Override
      public String createQuery() {
        // A row that conflicts with a stored key is replaced, so inserting an existing entry again
        // overwrites its login and avatars.
        return "INSERT OR REPLACE INTO `photo_gallery` (`item_id`,`login`,`avatar_100`,`avatar_180`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GlobalGallery.PhotoGallery value) {
        if (value.getItemId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getItemId());
        }
        if (value.getLogin() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLogin());
        }
        final String _tmp;
        // Each Uri is stored as text; when the converter returns null, the column gets SQL NULL.
        _tmp = uriConverter.fromUri(value.getAvatar100());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = uriConverter.fromUri(value.getAvatar180());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_1);
        }
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM photo_gallery WHERE item_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM photo_gallery";
        return _query;
      }
    };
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
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteById(Long itemId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    // A null id binds NULL, and because item_id = NULL is never true in SQL, such a call deletes
    // no rows.
    if (itemId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindLong(1, itemId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public void insertAll(List<GlobalGallery.PhotoGallery> guests) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Bulk insert under one transaction, so either every entry of the list is written or none
      // is.
      __insertionAdapterOfPhotoGallery.insert(guests);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(PhotoGallery guest) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPhotoGallery.insert(guest);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<PhotoGallery>> getAll() {
    // Newest first by item_id and capped at 50; older rows stay in the table but never reach
    // observers.
    final String _sql = "SELECT * FROM photo_gallery ORDER BY item_id desc limit 50";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // true marks the query as transactional, which is why call below opens its own transaction
    // around the read.
    return __db.getInvalidationTracker().createLiveData(new String[]{"photo_gallery"}, true, new Callable<List<PhotoGallery>>() {
      @Override
      public List<PhotoGallery> call() throws Exception {
        // The cursor is read and closed inside this transaction, and setTransactionSuccessful is
        // reached only after every row has been mapped.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
            final int _cursorIndexOfLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "login");
            final int _cursorIndexOfAvatar100 = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_100");
            final int _cursorIndexOfAvatar180 = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_180");
            final List<PhotoGallery> _result = new ArrayList<PhotoGallery>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final PhotoGallery _item;
              final Long _tmpItemId;
              if (_cursor.isNull(_cursorIndexOfItemId)) {
                _tmpItemId = null;
              } else {
                _tmpItemId = _cursor.getLong(_cursorIndexOfItemId);
              }
              final String _tmpLogin;
              // login is read directly, so a NULL column yields a null login.
              _tmpLogin = _cursor.getString(_cursorIndexOfLogin);
              final String _tmp;
              _tmp = _cursor.getString(_cursorIndexOfAvatar100);
              final Uri _tmpAvatar100;
              // The stored text goes back through the converter to a Uri, and the same is done for
              // avatar_180 below.
              _tmpAvatar100 = uriConverter.toUri(_tmp);
              final String _tmp_1;
              _tmp_1 = _cursor.getString(_cursorIndexOfAvatar180);
              final Uri _tmpAvatar180;
              _tmpAvatar180 = uriConverter.toUri(_tmp_1);
              _item = new PhotoGallery(_tmpItemId,_tmpLogin,_tmpAvatar100,_tmpAvatar180);
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // Releases the pooled query when the LiveData callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
