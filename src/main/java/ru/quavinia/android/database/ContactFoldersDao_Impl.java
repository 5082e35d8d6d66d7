/*
 * Implements ContactFoldersDao on the contact_folders table through Room. Every write acquires its
 * shared prepared statement, binds arguments in placeholder order, runs it inside a transaction
 * and releases the statement in finally. adjustCounts adds deltas to the stored counts in SQL, so
 * the inherited updateCounts can change a folder and the inbox without reading rows first. The two
 * readers return LiveData that re-queries whenever contact_folders changes: one lists every
 * folder, the other resolves a single folder by its system name.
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

import ru.quavinia.android.vo.Folder;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ContactFoldersDao_Impl extends ContactFoldersDao {
  private final RoomDatabase __db;

  // Batch insert with OR REPLACE, binding sys_name, folder_name, count_total and count_unread in
  // that order.
  private final EntityInsertionAdapter<Folder> __insertionAdapterOfFolder;

  // Each SharedSQLiteStatement holds one compiled statement that callers borrow with acquire and
  // must return with release, which every write method does in a finally block.
  private final SharedSQLiteStatement __preparedStmtOfDeleteBySysName;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfUpdateFolderName;

  private final SharedSQLiteStatement __preparedStmtOfAdjustCounts;

  public ContactFoldersDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFolder = new EntityInsertionAdapter<Folder>(__db) {
      @Override
      public String createQuery() {
        // A folder that clashes on a unique key is replaced, not updated in place, so the counts
        // of the incoming Folder overwrite the stored ones.
        return "INSERT OR REPLACE INTO `contact_folders` (`sys_name`,`folder_name`,`count_total`,`count_unread`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Folder value) {
        if (value.getSysName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSysName());
        }
        if (value.getFolderName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFolderName());
        }
        // Null counts are stored as NULL rather than 0; adjustCounts cannot change such a column,
        // because NULL plus a number stays NULL in SQL.
        if (value.getCountTotal() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getCountTotal());
        }
        if (value.getCountUnread() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getCountUnread());
        }
      }
    };
    this.__preparedStmtOfDeleteBySysName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM contact_folders WHERE sys_name = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM contact_folders";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateFolderName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE contact_folders SET folder_name = ? WHERE sys_name = ?";
        return _query;
      }
    };
    this.__preparedStmtOfAdjustCounts = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deltas are added to the current values, so a negative delta lowers a count. Example:
        // unread 3 and total 10 with deltas -1 and 0 give 2 and 10.
        final String _query = "UPDATE contact_folders SET count_unread = count_unread + ?, count_total = count_total + ? " +
                " WHERE sys_name = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(List<Folder> folders) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All folders of the list are written in one transaction, so a failure leaves none of them
      // stored.
      __insertionAdapterOfFolder.insert(folders);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteBySysName(String folderSysName) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBySysName.acquire();
    // A null name binds NULL, which an = comparison never matches, so the delete removes nothing.
    if (folderSysName == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, folderSysName);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteBySysName.release(_stmt);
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
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void updateFolderName(String folderSysName, String newName) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFolderName.acquire();
    // Placeholder 1 is the new name in SET and placeholder 2 is the key in WHERE, so the binds
    // follow the SQL text rather than the method's parameter order.
    if (newName == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, newName);
    }
    if (folderSysName == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, folderSysName);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateFolderName.release(_stmt);
    }
  }

  @Override
  void adjustCounts(String folderSysName, int unread, int total) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfAdjustCounts.acquire();
    // The unread delta goes first and the total delta second, mirroring count_unread before
    // count_total in the SQL; swapping them would exchange the two counters.
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, unread);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, total);
    _argIndex = 3;
    if (folderSysName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, folderSysName);
    }
    __db.beginTransaction();
    try {
      // A name with no matching row updates nothing and raises no error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfAdjustCounts.release(_stmt);
    }
  }

  @Override
  public LiveData<List<Folder>> getAll() {
    final String _sql = "SELECT * FROM contact_folders";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Re-runs on every change to contact_folders, including each count adjustment, and emits the
    // full folder list again.
    return __db.getInvalidationTracker().createLiveData(new String[]{"contact_folders"}, false, new Callable<List<Folder>>() {
      @Override
      public List<Folder> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSysName = CursorUtil.getColumnIndexOrThrow(_cursor, "sys_name");
          final int _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_name");
          final int _cursorIndexOfCountTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "count_total");
          final int _cursorIndexOfCountUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "count_unread");
          // An empty table gives an empty list.
          final List<Folder> _result = new ArrayList<Folder>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Folder _item;
            final String _tmpSysName;
            _tmpSysName = _cursor.getString(_cursorIndexOfSysName);
            final String _tmpFolderName;
            _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
            final Integer _tmpCountTotal;
            if (_cursor.isNull(_cursorIndexOfCountTotal)) {
              _tmpCountTotal = null;
            } else {
              _tmpCountTotal = _cursor.getInt(_cursorIndexOfCountTotal);
            }
            final Integer _tmpCountUnread;
            if (_cursor.isNull(_cursorIndexOfCountUnread)) {
              _tmpCountUnread = null;
            } else {
              _tmpCountUnread = _cursor.getInt(_cursorIndexOfCountUnread);
            }
            _item = new Folder(_tmpSysName,_tmpFolderName,_tmpCountTotal,_tmpCountUnread);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Both readers release their query only when the callable is collected, because the
        // LiveData can re-run it at any time.
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<Folder> getBySysName(String folderSysName) {
    final String _sql = "SELECT * FROM contact_folders WHERE sys_name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (folderSysName == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, folderSysName);
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"contact_folders"}, false, new Callable<Folder>() {
      @Override
      public Folder call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSysName = CursorUtil.getColumnIndexOrThrow(_cursor, "sys_name");
          final int _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_name");
          final int _cursorIndexOfCountTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "count_total");
          final int _cursorIndexOfCountUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "count_unread");
          final Folder _result;
          // At most one folder is returned; when no row has this name the LiveData emits null
          // rather than failing.
          if(_cursor.moveToFirst()) {
            final String _tmpSysName;
            _tmpSysName = _cursor.getString(_cursorIndexOfSysName);
            final String _tmpFolderName;
            _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
            final Integer _tmpCountTotal;
            if (_cursor.isNull(_cursorIndexOfCountTotal)) {
              _tmpCountTotal = null;
            } else {
              _tmpCountTotal = _cursor.getInt(_cursorIndexOfCountTotal);
            }
            final Integer _tmpCountUnread;
            if (_cursor.isNull(_cursorIndexOfCountUnread)) {
              _tmpCountUnread = null;
            } else {
              _tmpCountUnread = _cursor.getInt(_cursorIndexOfCountUnread);
            }
            _result = new Folder(_tmpSysName,_tmpFolderName,_tmpCountTotal,_tmpCountUnread);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
