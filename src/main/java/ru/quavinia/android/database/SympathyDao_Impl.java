/*
 * Stores and reads sympathy data in five SQLite tables through Room: users, their photos, and
 * sent, mutual and received records. The constructor prepares one insertion adapter per table and
 * one reusable statement per bulk delete or update, and each write method runs its statement
 * inside its own transaction. The two read methods return LiveData that re-runs its query whenever
 * the users or photos table changes. Each re-run reads user rows, collects their logins into a
 * map, fills that map with photos through a batched IN query, then pairs each user with its photo
 * list.
 */
package ru.quavinia.android.database;

import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import ru.quavinia.android.vo.SympathyMutual;
import ru.quavinia.android.vo.SympathyPhoto;
import ru.quavinia.android.vo.SympathyReceive;
import ru.quavinia.android.vo.SympathySent;
import ru.quavinia.android.vo.SympathyUser;
import ru.quavinia.android.vo.SympathyUserAndPhotos;
import ru.quavinia.android.vo.User;

@SuppressWarnings("unchecked")
public final class SympathyDao_Impl implements SympathyDao {
  /**
   * The database that every adapter and statement below is bound to; transactions and change
   * tracking for the LiveData reads also go through it.
   */
  private final RoomDatabase __db;

  /**
   * Writes SympathyUser rows into sympathy_users with INSERT OR REPLACE, so a row that collides
   * with an existing key replaces the old one instead of failing.
   */
  private final EntityInsertionAdapter<SympathyUser> __insertionAdapterOfSympathyUser;

  /**
   * Writes SympathyPhoto rows into sympathy_photos; it is the only path shown that stores rows
   * later found by the photo lookup.
   */
  private final EntityInsertionAdapter<SympathyPhoto> __insertionAdapterOfSympathyPhoto;

  /**
   * The sent, mutual and received adapters share one 18-column layout and differ only in the
   * target table.
   */
  private final EntityInsertionAdapter<SympathySent> __insertionAdapterOfSympathySent;

  private final EntityInsertionAdapter<SympathyMutual> __insertionAdapterOfSympathyMutual;

  private final EntityInsertionAdapter<SympathyReceive> __insertionAdapterOfSympathyReceive;

  /**
   * Reusable compiled statement that removes every row of sympathy_photos.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeletePhotos;

  /**
   * Reusable compiled statement that removes every row of sympathy_users.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteUsers;

  /**
   * Reusable compiled statement that sets the status of the sympathy_users rows matching a login.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateUser;

  /**
   * Reusable compiled statement that removes every row of sympathy_sent.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllUsers;

  /**
   * Reusable compiled statement that removes every row of sympathy_mutual.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllPhotos;

  /**
   * Reusable compiled statement that removes every row of sympathy_receive.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearCache;

  public SympathyDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSympathyUser = new EntityInsertionAdapter<SympathyUser>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind indexes below: avatar100 is 1 and sex is 10, so
        // reordering columns means renumbering every bind call.
        return "INSERT OR REPLACE INTO `sympathy_users` (`avatar100`,`avatar180`,`avatar360`,`avatar540`,`status`,`login`,`age`,`name`,`city`,`sex`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SympathyUser value) {
        // A null string takes the bindNull path, so the column stores SQL NULL rather than an
        // empty value.
        if (value.getAvatar100() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAvatar100());
        }
        if (value.getAvatar180() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAvatar180());
        }
        if (value.getAvatar360() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAvatar360());
        }
        if (value.getAvatar540() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAvatar540());
        }
        // Status and age are bound as integers with no null branch, unlike the string columns
        // around them.
        stmt.bindLong(5, value.getStatus());
        if (value.getLogin() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLogin());
        }
        stmt.bindLong(7, value.getAge());
        if (value.getName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getName());
        }
        if (value.getCity() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCity());
        }
        if (value.getSex() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getSex());
        }
      }
    };
    this.__insertionAdapterOfSympathyPhoto = new EntityInsertionAdapter<SympathyPhoto>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `sympathy_photos` (`id`,`login`,`avatar100`,`avatar180`,`avatar360`,`avatar540`,`url`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SympathyPhoto value) {
        // The photo id goes into column 1 as a long with no null check.
        stmt.bindLong(1, value.getPhotoId());
        // The value from getPath fills the login column, which is the key the photo lookup later
        // matches against user logins.
        if (value.getPath() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPath());
        }
        if (value.getAvatar100() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAvatar100());
        }
        if (value.getAvatar180() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAvatar180());
        }
        if (value.getAvatar360() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAvatar360());
        }
        if (value.getAvatar540() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getAvatar540());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUrl());
        }
      }
    };
    this.__insertionAdapterOfSympathySent = new EntityInsertionAdapter<SympathySent>(__db) {
      @Override
      public String createQuery() {
        // Eighteen placeholders, in the same order as the bind indexes 1 to 18 below.
        return "INSERT OR REPLACE INTO `sympathy_sent` (`isOnline`,`lastSeen`,`tmsCreate`,`tmsAccept`,`tmsReject`,`tmsExpired`,`isCanceled`,`isSuper`,`tmsCreateLeft`,`avatar100`,`avatar180`,`avatar360`,`avatar540`,`login`,`age`,`name`,`city`,`sex`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SympathySent value) {
        final Integer _tmp;
        // A nullable Boolean becomes null, 1 or 0: true binds 1, false binds 0, and null binds SQL
        // NULL.
        _tmp = value.getIsOnline() == null ? null : (value.getIsOnline() ? 1 : 0);
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, _tmp);
        }
        final Long _tmp_1;
        // Dates pass through DateConverter.dateToLong; when it returns null the column stores
        // NULL.
        _tmp_1 = DateConverter.dateToLong(value.getLastSeen());
        if (_tmp_1 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp_1);
        }
        final Long _tmp_2;
        _tmp_2 = DateConverter.dateToLong(value.getTmsCreate());
        if (_tmp_2 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_2);
        }
        final Long _tmp_3;
        _tmp_3 = DateConverter.dateToLong(value.getTmsAccept());
        if (_tmp_3 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_3);
        }
        final Long _tmp_4;
        _tmp_4 = DateConverter.dateToLong(value.getTmsReject());
        if (_tmp_4 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_4);
        }
        final Long _tmp_5;
        _tmp_5 = DateConverter.dateToLong(value.getTmsExpired());
        if (_tmp_5 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_5);
        }
        final Integer _tmp_6;
        _tmp_6 = value.getIsCanceled() == null ? null : (value.getIsCanceled() ? 1 : 0);
        if (_tmp_6 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_6);
        }
        final Integer _tmp_7;
        _tmp_7 = value.getIsSuper() == null ? null : (value.getIsSuper() ? 1 : 0);
        if (_tmp_7 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_7);
        }
        // tmsCreateLeft is bound as a long, or as NULL when absent.
        if (value.getTmsCreateLeft() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getTmsCreateLeft());
        }
        if (value.getAvatar100() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getAvatar100());
        }
        if (value.getAvatar180() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getAvatar180());
        }
        if (value.getAvatar360() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getAvatar360());
        }
        if (value.getAvatar540() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getAvatar540());
        }
        if (value.getLogin() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getLogin());
        }
        // Age is bound at index 15 as an integer with no null branch.
        stmt.bindLong(15, value.getAge());
        if (value.getName() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getName());
        }
        if (value.getCity() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getCity());
        }
        if (value.getSex() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getSex());
        }
      }
    };
    this.__insertionAdapterOfSympathyMutual = new EntityInsertionAdapter<SympathyMutual>(__db) {
      @Override
      public String createQuery() {
        // Same layout and binding as the sent adapter, aimed at sympathy_mutual.
        return "INSERT OR REPLACE INTO `sympathy_mutual` (`isOnline`,`lastSeen`,`tmsCreate`,`tmsAccept`,`tmsReject`,`tmsExpired`,`isCanceled`,`isSuper`,`tmsCreateLeft`,`avatar100`,`avatar180`,`avatar360`,`avatar540`,`login`,`age`,`name`,`city`,`sex`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SympathyMutual value) {
        final Integer _tmp;
        // Same null, 1 or 0 mapping as in the sent adapter.
        _tmp = value.getIsOnline() == null ? null : (value.getIsOnline() ? 1 : 0);
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = DateConverter.dateToLong(value.getLastSeen());
        if (_tmp_1 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp_1);
        }
        final Long _tmp_2;
        _tmp_2 = DateConverter.dateToLong(value.getTmsCreate());
        if (_tmp_2 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_2);
        }
        final Long _tmp_3;
        _tmp_3 = DateConverter.dateToLong(value.getTmsAccept());
        if (_tmp_3 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_3);
        }
        final Long _tmp_4;
        _tmp_4 = DateConverter.dateToLong(value.getTmsReject());
        if (_tmp_4 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_4);
        }
        final Long _tmp_5;
        _tmp_5 = DateConverter.dateToLong(value.getTmsExpired());
        if (_tmp_5 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_5);
        }
        final Integer _tmp_6;
        _tmp_6 = value.getIsCanceled() == null ? null : (value.getIsCanceled() ? 1 : 0);
        if (_tmp_6 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_6);
        }
        final Integer _tmp_7;
        _tmp_7 = value.getIsSuper() == null ? null : (value.getIsSuper() ? 1 : 0);
        if (_tmp_7 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_7);
        }
        if (value.getTmsCreateLeft() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getTmsCreateLeft());
        }
        if (value.getAvatar100() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getAvatar100());
        }
        if (value.getAvatar180() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getAvatar180());
        }
        if (value.getAvatar360() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getAvatar360());
        }
        if (value.getAvatar540() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getAvatar540());
        }
        if (value.getLogin() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getLogin());
        }
        stmt.bindLong(15, value.getAge());
        if (value.getName() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getName());
        }
        if (value.getCity() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getCity());
        }
        if (value.getSex() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getSex());
        }
      }
    };
    this.__insertionAdapterOfSympathyReceive = new EntityInsertionAdapter<SympathyReceive>(__db) {
      @Override
      public String createQuery() {
        // Same layout and binding as the sent adapter, aimed at sympathy_receive.
        return "INSERT OR REPLACE INTO `sympathy_receive` (`isOnline`,`lastSeen`,`tmsCreate`,`tmsAccept`,`tmsReject`,`tmsExpired`,`isCanceled`,`isSuper`,`tmsCreateLeft`,`avatar100`,`avatar180`,`avatar360`,`avatar540`,`login`,`age`,`name`,`city`,`sex`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SympathyReceive value) {
        final Integer _tmp;
        // Same null, 1 or 0 mapping as in the other two record adapters.
        _tmp = value.getIsOnline() == null ? null : (value.getIsOnline() ? 1 : 0);
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = DateConverter.dateToLong(value.getLastSeen());
        if (_tmp_1 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp_1);
        }
        final Long _tmp_2;
        _tmp_2 = DateConverter.dateToLong(value.getTmsCreate());
        if (_tmp_2 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_2);
        }
        final Long _tmp_3;
        _tmp_3 = DateConverter.dateToLong(value.getTmsAccept());
        if (_tmp_3 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_3);
        }
        final Long _tmp_4;
        _tmp_4 = DateConverter.dateToLong(value.getTmsReject());
        if (_tmp_4 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_4);
        }
        final Long _tmp_5;
        _tmp_5 = DateConverter.dateToLong(value.getTmsExpired());
        if (_tmp_5 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_5);
        }
        final Integer _tmp_6;
        _tmp_6 = value.getIsCanceled() == null ? null : (value.getIsCanceled() ? 1 : 0);
        if (_tmp_6 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_6);
        }
        final Integer _tmp_7;
        _tmp_7 = value.getIsSuper() == null ? null : (value.getIsSuper() ? 1 : 0);
        if (_tmp_7 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_7);
        }
        if (value.getTmsCreateLeft() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getTmsCreateLeft());
        }
        if (value.getAvatar100() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getAvatar100());
        }
        if (value.getAvatar180() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getAvatar180());
        }
        if (value.getAvatar360() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getAvatar360());
        }
        if (value.getAvatar540() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getAvatar540());
        }
        if (value.getLogin() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getLogin());
        }
        stmt.bindLong(15, value.getAge());
        if (value.getName() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getName());
        }
        if (value.getCity() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getCity());
        }
        if (value.getSex() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getSex());
        }
      }
    };
    // SharedSQLiteStatement compiles its query once and hands the statement out through acquire
    // and release, so repeated calls do not recompile it.
    this.__preparedStmtOfDeletePhotos = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM sympathy_photos";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteUsers = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM sympathy_users";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The first placeholder takes the new status and the second the login to match; updateUser
        // binds them in that order.
        final String _query = "UPDATE sympathy_users SET status = ? WHERE login = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllUsers = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM sympathy_sent";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllPhotos = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM sympathy_mutual";
        return _query;
      }
    };
    this.__preparedStmtOfClearCache = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM sympathy_receive";
        return _query;
      }
    };
  }

  @Override
  public void insertUsers(final List<SympathyUser> users) {
    // Rejects the call when made inside a suspending transaction, where this blocking write must
    // not run.
    __db.assertNotSuspendingTransaction();
    // One transaction covers the whole list, so if any row throws, the finally block ends it
    // without the success flag and none of the list is kept.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSympathyUser.insert(users);
      // Only reached when every row was inserted; without it endTransaction rolls the batch back.
      __db.setTransactionSuccessful();
    } finally {
      // Runs on both success and failure, so the transaction is always closed and never left open
      // on this connection.
      __db.endTransaction();
    }
  }

  @Override
  public void insertPhotos(final List<SympathyPhoto> photos) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same all-or-nothing batch as insertUsers, for photos.
      __insertionAdapterOfSympathyPhoto.insert(photos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteUsers() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction begins and returned only after it
    // ends.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUsers.acquire();
    __db.beginTransaction();
    try {
      // Deletes every row of sympathy_users; sympathy_photos is left as it is.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing in finally hands the compiled statement back for the next caller even if the
      // delete threw.
      __preparedStmtOfDeleteUsers.release(_stmt);
    }
  }

  @Override
  public void deletePhotos() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePhotos.acquire();
    __db.beginTransaction();
    try {
      // Deletes every row of sympathy_photos; users stay.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeletePhotos.release(_stmt);
    }
  }

  @Override
  public void updateUser(final String login, final int status) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUser.acquire();
    int _argIndex = 1;
    // Index 1 is status and index 2 is login, matching the placeholder order of the UPDATE.
    _stmt.bindLong(_argIndex, status);
    _argIndex = 2;
    // A null login binds NULL, and login = NULL is never true in SQL, so such a call changes no
    // row.
    if (login == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, login);
    }
    __db.beginTransaction();
    try {
      // Every row with that login gets the new status; when no row matches, nothing changes and
      // nothing is thrown.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateUser.release(_stmt);
    }
  }

  @Override
  public void deleteAllUsers() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllUsers.acquire();
    __db.beginTransaction();
    try {
      // Clears sympathy_sent, not sympathy_users; the user table is only emptied by deleteUsers.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllUsers.release(_stmt);
    }
  }

  @Override
  public void deleteAllPhotos() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllPhotos.acquire();
    __db.beginTransaction();
    try {
      // Clears sympathy_mutual; the photo table is only emptied by deletePhotos.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllPhotos.release(_stmt);
    }
  }

  @Override
  public void clearCache() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearCache.acquire();
    __db.beginTransaction();
    try {
      // Clears sympathy_receive only; the other four tables are untouched.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearCache.release(_stmt);
    }
  }

  @Override
  public LiveData<SympathyUserAndPhotos> getUserWithPhotos(final String login) {
    // SELECT * is read by column name below, so the column order of the table does not matter
    // here.
    final String _sql = "SELECT * FROM sympathy_users WHERE login = ?";
    // The query holds one argument slot and is kept by the callable for every re-run, until
    // finalize releases it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (login == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, login);
    }
    // The tracker re-runs the callable whenever sympathy_photos or sympathy_users is written, so
    // observers get a fresh result after inserts, updates and deletes on either table.
    return __db.getInvalidationTracker().createLiveData(new String[]{"sympathy_photos","sympathy_users"}, true, new Callable<SympathyUserAndPhotos>() {
      @Override
      public SympathyUserAndPhotos call() throws Exception {
        // The transaction makes the user query and the photo lookup read the same state, so no
        // write can land between them.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            // Each lookup throws if the column is missing from the result, so a schema change
            // fails loudly here.
            final int _cursorIndexOfAvatar100 = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar100");
            final int _cursorIndexOfAvatar180 = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar180");
            final int _cursorIndexOfAvatar360 = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar360");
            final int _cursorIndexOfAvatar540 = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar540");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "login");
            final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "age");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
            final int _cursorIndexOfSex = CursorUtil.getColumnIndexOrThrow(_cursor, "sex");
            // Keyed by login; each value is the photo list that the batched lookup fills in place.
            final ArrayMap<String, ArrayList<SympathyPhoto>> _mapSympathyPhoto = new ArrayMap<String, ArrayList<SympathyPhoto>>();
            while(_cursor.moveToNext()) {
              // The first pass only registers logins: a null login gets no entry, and a repeated
              // login reuses the existing list.
              if (!_cursor.isNull(_cursorIndexOfLogin)) {
                final String _tmpKey_1 = _cursor.getString(_cursorIndexOfLogin);
                ArrayList<SympathyPhoto> _tmpRelation = _mapSympathyPhoto.get(_tmpKey_1);
                if (_tmpRelation == null) {
                  _tmpRelation = new ArrayList<SympathyPhoto>();
                  _mapSympathyPhoto.put(_tmpKey_1, _tmpRelation);
                }
              }
            }
            // Rewinds to before the first row so the cursor can be read again after the first pass
            // used it up.
            _cursor.moveToPosition(-1);
            // After this call every map value holds the photos whose login matches its key, or
            // stays empty.
            __fetchRelationshipsympathyPhotosAsruMylovelibdatabaseSympathyPhoto(_mapSympathyPhoto);
            final SympathyUserAndPhotos _result;
            // Only the first matching row is used; with zero rows the LiveData emits null.
            if(_cursor.moveToFirst()) {
              final SympathyUser _tmpUser;
              // The user is null only when every one of the ten columns is NULL; any single
              // non-null value yields an object.
              if (!(_cursor.isNull(_cursorIndexOfAvatar100) && _cursor.isNull(_cursorIndexOfAvatar180) && _cursor.isNull(_cursorIndexOfAvatar360) && _cursor.isNull(_cursorIndexOfAvatar540) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfLogin) && _cursor.isNull(_cursorIndexOfAge) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfCity) && _cursor.isNull(_cursorIndexOfSex))) {
                _tmpUser = new SympathyUser();
                _tmpUser.setAvatar100(_cursor.getString(_cursorIndexOfAvatar100));
                _tmpUser.setAvatar180(_cursor.getString(_cursorIndexOfAvatar180));
                _tmpUser.setAvatar360(_cursor.getString(_cursorIndexOfAvatar360));
                _tmpUser.setAvatar540(_cursor.getString(_cursorIndexOfAvatar540));
                _tmpUser.setStatus(_cursor.getInt(_cursorIndexOfStatus));
                ((User) _tmpUser).setLogin(_cursor.getString(_cursorIndexOfLogin));
                _tmpUser.setAge(_cursor.getInt(_cursorIndexOfAge));
                _tmpUser.setName(_cursor.getString(_cursorIndexOfName));
                _tmpUser.setCity(_cursor.getString(_cursorIndexOfCity));
                _tmpUser.setSex(_cursor.getString(_cursorIndexOfSex));
              } else {
                _tmpUser = null;
              }
              ArrayList<SympathyPhoto> _tmpSympathyPhotosCollection = null;
              // A null login cannot be looked up, so it falls through to the empty list below.
              if (!_cursor.isNull(_cursorIndexOfLogin)) {
                _tmpSympathyPhotosCollection = _mapSympathyPhoto.get(_cursor.getString(_cursorIndexOfLogin));
              }
              // The photos field is never null: a user without photos gets an empty list.
              if (_tmpSympathyPhotosCollection == null) {
                _tmpSympathyPhotosCollection = new ArrayList<SympathyPhoto>();
              }
              _result = new SympathyUserAndPhotos();
              _result.setUser(_tmpUser);
              _result.setPhotos(_tmpSympathyPhotosCollection);
            } else {
              _result = null;
            }
            // The read transaction is marked successful so ending it does not count as a failure.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // Returns the pooled query once the callable is garbage collected, since the LiveData may
      // re-run it at any time before that.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<SympathyUserAndPhotos>> getAllUsersWithPhotos() {
    final String _sql = "SELECT * FROM sympathy_users";
    // Zero argument slots, because this query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Re-runs on writes to either table, like the single-user read.
    return __db.getInvalidationTracker().createLiveData(new String[]{"sympathy_photos","sympathy_users"}, true, new Callable<List<SympathyUserAndPhotos>>() {
      @Override
      public List<SympathyUserAndPhotos> call() throws Exception {
        // Holds users and photos to one consistent read, as in getUserWithPhotos.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfAvatar100 = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar100");
            final int _cursorIndexOfAvatar180 = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar180");
            final int _cursorIndexOfAvatar360 = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar360");
            final int _cursorIndexOfAvatar540 = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar540");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "login");
            final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "age");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
            final int _cursorIndexOfSex = CursorUtil.getColumnIndexOrThrow(_cursor, "sex");
            // Example: rows with logins a, b and a give two keys, and both a rows end up pointing
            // at the same list object.
            final ArrayMap<String, ArrayList<SympathyPhoto>> _mapSympathyPhoto = new ArrayMap<String, ArrayList<SympathyPhoto>>();
            while(_cursor.moveToNext()) {
              if (!_cursor.isNull(_cursorIndexOfLogin)) {
                final String _tmpKey_1 = _cursor.getString(_cursorIndexOfLogin);
                ArrayList<SympathyPhoto> _tmpRelation = _mapSympathyPhoto.get(_tmpKey_1);
                if (_tmpRelation == null) {
                  _tmpRelation = new ArrayList<SympathyPhoto>();
                  _mapSympathyPhoto.put(_tmpKey_1, _tmpRelation);
                }
              }
            }
            // Rewinds so the second loop starts again from the first row.
            _cursor.moveToPosition(-1);
            // Loads photos for all collected logins at once, in batches of up to 999 keys, instead
            // of one query per user.
            __fetchRelationshipsympathyPhotosAsruMylovelibdatabaseSympathyPhoto(_mapSympathyPhoto);
            // Sized to the row count, because the second pass adds exactly one item per row,
            // including rows whose user is null.
            final List<SympathyUserAndPhotos> _result = new ArrayList<SympathyUserAndPhotos>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final SympathyUserAndPhotos _item;
              final SympathyUser _tmpUser;
              // Same rule as the single read: a row becomes a null user only when all ten columns
              // are NULL.
              if (!(_cursor.isNull(_cursorIndexOfAvatar100) && _cursor.isNull(_cursorIndexOfAvatar180) && _cursor.isNull(_cursorIndexOfAvatar360) && _cursor.isNull(_cursorIndexOfAvatar540) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfLogin) && _cursor.isNull(_cursorIndexOfAge) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfCity) && _cursor.isNull(_cursorIndexOfSex))) {
                _tmpUser = new SympathyUser();
                _tmpUser.setAvatar100(_cursor.getString(_cursorIndexOfAvatar100));
                _tmpUser.setAvatar180(_cursor.getString(_cursorIndexOfAvatar180));
                _tmpUser.setAvatar360(_cursor.getString(_cursorIndexOfAvatar360));
                _tmpUser.setAvatar540(_cursor.getString(_cursorIndexOfAvatar540));
                _tmpUser.setStatus(_cursor.getInt(_cursorIndexOfStatus));
                ((User) _tmpUser).setLogin(_cursor.getString(_cursorIndexOfLogin));
                _tmpUser.setAge(_cursor.getInt(_cursorIndexOfAge));
                _tmpUser.setName(_cursor.getString(_cursorIndexOfName));
                _tmpUser.setCity(_cursor.getString(_cursorIndexOfCity));
                _tmpUser.setSex(_cursor.getString(_cursorIndexOfSex));
              } else {
                _tmpUser = null;
              }
              ArrayList<SympathyPhoto> _tmpSympathyPhotosCollection = null;
              if (!_cursor.isNull(_cursorIndexOfLogin)) {
                // Rows with the same login receive the same list instance, so changing one item's
                // photos changes the other's too.
                _tmpSympathyPhotosCollection = _mapSympathyPhoto.get(_cursor.getString(_cursorIndexOfLogin));
              }
              // Falls back to an empty list for a null or unmatched login.
              if (_tmpSympathyPhotosCollection == null) {
                _tmpSympathyPhotosCollection = new ArrayList<SympathyPhoto>();
              }
              _item = new SympathyUserAndPhotos();
              _item.setUser(_tmpUser);
              _item.setPhotos(_tmpSympathyPhotosCollection);
              _result.add(_item);
            }
            // An empty table yields an empty list, never null.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Fills the caller's lists in place and returns nothing; photo rows whose login is not a key in
   * the map are ignored.
   */
  private void __fetchRelationshipsympathyPhotosAsruMylovelibdatabaseSympathyPhoto(
      final ArrayMap<String, ArrayList<SympathyPhoto>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    // With no keys there is nothing to fetch, and IN () would not be valid SQL.
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Larger maps are fetched in batches of at most 999 keys.
    if (_map.size() > 999) {
      // Example: 2500 keys run as sub-batches of 999, 999 and 502; keyAt and valueAt copy the same
      // list objects, so photos added in the recursive calls land in the caller's lists.
      ArrayMap<String, ArrayList<SympathyPhoto>> _tmpInnerMap = new ArrayMap<String, ArrayList<SympathyPhoto>>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        // Each full sub-batch is fetched at once and then replaced by a new empty map.
        if (_tmpIndex == 999) {
          __fetchRelationshipsympathyPhotosAsruMylovelibdatabaseSympathyPhoto(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, ArrayList<SympathyPhoto>>(999);
          _tmpIndex = 0;
        }
      }
      // Fetches the final partial sub-batch; when the count is an exact multiple of 999 this is
      // skipped.
      if (_tmpIndex > 0) {
        __fetchRelationshipsympathyPhotosAsruMylovelibdatabaseSympathyPhoto(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`login`,`avatar100`,`avatar180`,`avatar360`,`avatar540`,`url` FROM `sympathy_photos` WHERE `login` IN (");
    final int _inputSize = __mapKeySet.size();
    // Appends one comma-separated placeholder per key, so 3 keys give ?,?,? in the IN list.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds keys in key-set order from index 1; the count matches the placeholders written above.
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // No transaction is opened here; both shown callers already hold one around this call.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // getColumnIndex gives -1 for a missing column, and without the login key no row can be
      // matched, so nothing is filled.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "login");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
      final int _cursorIndexOfLogin = CursorUtil.getColumnIndex(_cursor, "login");
      final int _cursorIndexOfAvatar100 = CursorUtil.getColumnIndex(_cursor, "avatar100");
      final int _cursorIndexOfAvatar180 = CursorUtil.getColumnIndex(_cursor, "avatar180");
      final int _cursorIndexOfAvatar360 = CursorUtil.getColumnIndex(_cursor, "avatar360");
      final int _cursorIndexOfAvatar540 = CursorUtil.getColumnIndex(_cursor, "avatar540");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndex(_cursor, "url");
      while(_cursor.moveToNext()) {
        // A photo row with a null login cannot match any key and is skipped.
        if (!_cursor.isNull(_itemKeyIndex)) {
          final String _tmpKey = _cursor.getString(_itemKeyIndex);
          final ArrayList<SympathyPhoto> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
            final SympathyPhoto _item_1;
            _item_1 = new SympathyPhoto();
            // Each field is set only when its column exists, so a missing column leaves that field
            // at its default.
            if (_cursorIndexOfId != -1) {
              _item_1.setPhotoId(_cursor.getLong(_cursorIndexOfId));
            }
            if (_cursorIndexOfLogin != -1) {
              // The login column goes into path, mirroring the insert adapter that stores getPath
              // in login.
              _item_1.setPath(_cursor.getString(_cursorIndexOfLogin));
            }
            if (_cursorIndexOfAvatar100 != -1) {
              _item_1.setAvatar100(_cursor.getString(_cursorIndexOfAvatar100));
            }
            if (_cursorIndexOfAvatar180 != -1) {
              _item_1.setAvatar180(_cursor.getString(_cursorIndexOfAvatar180));
            }
            if (_cursorIndexOfAvatar360 != -1) {
              _item_1.setAvatar360(_cursor.getString(_cursorIndexOfAvatar360));
            }
            if (_cursorIndexOfAvatar540 != -1) {
              _item_1.setAvatar540(_cursor.getString(_cursorIndexOfAvatar540));
            }
            if (_cursorIndexOfUrl != -1) {
              _item_1.setUrl(_cursor.getString(_cursorIndexOfUrl));
            }
            // Photos are appended in cursor order, so a list's order follows the database order of
            // the query.
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      // The cursor is closed on every path, including the early return when the login column is
      // missing.
      _cursor.close();
    }
  }
}
