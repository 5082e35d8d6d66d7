/*
 * Room data-access implementation that stores contacts, their last message and their folder
 * memberships in the contacts, last_messages and folders_contacts tables, and reads them back as
 * single objects, observable LiveData or paged lists. Writes go through insertion adapters that
 * bind an entity's fields to an INSERT OR REPLACE, or through reusable prepared statements that
 * are acquired, bound, run inside a transaction and then released. Reads bind their arguments into
 * a pooled RoomSQLiteQuery and turn cursor rows into Contact, FoldersContacts or
 * ContactAndLastMessage objects, mostly through one shared row-to-Contact converter. Each write
 * runs inside a transaction, and the methods that call into the superclass wrap that whole call in
 * a single transaction.
 */
package ru.quavinia.android.database;

import android.database.Cursor;
import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import ru.quavinia.android.vo.Contact;
import ru.quavinia.android.vo.ContactAndLastMessage;
import ru.quavinia.android.vo.FoldersContacts;
import ru.quavinia.android.vo.LastMessage;

/**
 * Builds all adapters and shared statements once in the constructor, so each later call reuses
 * them instead of compiling its SQL again.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ContactsDao_Impl extends ContactsDao {
  // Database that every adapter, statement and query runs against; its beginTransaction and
  // endTransaction calls bracket each write below.
  private final RoomDatabase __db;

  // Writes contacts with INSERT OR REPLACE, so a row that clashes on a unique key is replaced
  // instead of raising an error.
  private final EntityInsertionAdapter<Contact> __insertionAdapterOfContact;

  private final EntityInsertionAdapter<LastMessage> __insertionAdapterOfLastMessage;

  private final EntityInsertionAdapter<FoldersContacts> __insertionAdapterOfFoldersContacts;

  // Each shared statement compiles its SQL on first use and hands out a reusable instance through
  // acquire; callers release it in a finally block so a later acquire can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfUpdateValueByLogin;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllContacts;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllFoldersContacts;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByFolder;

  private final SharedSQLiteStatement __preparedStmtOfUpdateFolderOf;

  private final SharedSQLiteStatement __preparedStmtOfUpdateFlag;

  private final SharedSQLiteStatement __preparedStmtOfUpdateCount;

  private final SharedSQLiteStatement __preparedStmtOfMarkAsRead;

  private final SharedSQLiteStatement __preparedStmtOfUpdateByLogin;

  private final SharedSQLiteStatement __preparedStmtOfResetByLogin;

  private final SharedSQLiteStatement __preparedStmtOfClearByLogin;

  // These converters turn the List<String> columns and the avatar Uris into stored strings and
  // back; the adapters use them on write and the cursor code uses them on read.
  private final ListOfStringConverter __listOfStringConverter = new ListOfStringConverter();

  private final UriConverter __uriConverter = new UriConverter();

  // Only defines the SQL and binding for each adapter and statement; nothing touches the database
  // until a method uses them.
  public ContactsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfContact = new EntityInsertionAdapter<Contact>(__db) {
      @Override
      public String createQuery() {
        // Thirteen placeholders, filled by bind in this same column order, from login as 1 to
        // sys_name as 13.
        return "INSERT OR REPLACE INTO `contacts` (`login`,`name`,`age`,`sex`,`state`,`is_online`,`city`,`count_unread`,`avatar_100`,`avatar_180`,`deleted_allow_mail`,`rank`,`sys_name`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Each nullable field binds SQL NULL when absent; since REPLACE rewrites the whole row, a
      // Contact carrying only a login overwrites every other nullable column with NULL.
      @Override
      public void bind(SupportSQLiteStatement stmt, Contact value) {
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
        if (value.getAge() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getAge());
        }
        if (value.getSex() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSex());
        }
        final String _tmp;
        // The state list is stored as one JSON string; a null result from the converter becomes
        // NULL.
        _tmp = __listOfStringConverter.toJson(value.getState());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        final Integer _tmp_1;
        // The Boolean keeps three states: null stays NULL, true becomes 1 and false becomes 0.
        _tmp_1 = value.getOnline() == null ? null : (value.getOnline() ? 1 : 0);
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_1);
        }
        if (value.getCity() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCity());
        }
        if (value.getCountUnread() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getCountUnread());
        }
        final String _tmp_2;
        // Avatar Uris are stored as strings; a null conversion result becomes NULL.
        _tmp_2 = __uriConverter.fromUri(value.getAvatar100());
        if (_tmp_2 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = __uriConverter.fromUri(value.getAvatar180());
        if (_tmp_3 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_3);
        }
        final int _tmp_4;
        // deletedAllowMail is a primitive boolean, so column 11 always gets 0 or 1 and is never
        // NULL.
        _tmp_4 = value.isDeletedAllowMail() ? 1 : 0;
        stmt.bindLong(11, _tmp_4);
        if (value.getRank() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getRank());
        }
        if (value.getSysName() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getSysName());
        }
      }
    };
    this.__insertionAdapterOfLastMessage = new EntityInsertionAdapter<LastMessage>(__db) {
      @Override
      public String createQuery() {
        // Seven placeholders in the order bind fills them, from contact as 1 to is_my as 7.
        return "INSERT OR REPLACE INTO `last_messages` (`contact`,`muid`,`text`,`bits`,`is_read`,`send_tms`,`is_my`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LastMessage value) {
        if (value.getContact() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getContact());
        }
        if (value.getMuid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getMuid());
        }
        if (value.getText() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getText());
        }
        final String _tmp;
        // Bits are stored as a JSON string, the same way as a contact's state list.
        _tmp = __listOfStringConverter.toJson(value.getBits());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        final Integer _tmp_1;
        // Same three-state mapping as is_online: null to NULL, true to 1, false to 0.
        _tmp_1 = value.isReaded() == null ? null : (value.isReaded() ? 1 : 0);
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_1);
        }
        final Long _tmp_2;
        // The send time is stored as the long from DateConverter; getContactsPaged orders rows by
        // this number.
        _tmp_2 = DateConverter.dateToLong(value.getTime());
        if (_tmp_2 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_2);
        }
        final Integer _tmp_3;
        _tmp_3 = value.isOwn() == null ? null : (value.isOwn() ? 1 : 0);
        if (_tmp_3 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_3);
        }
      }
    };
    this.__insertionAdapterOfFoldersContacts = new EntityInsertionAdapter<FoldersContacts>(__db) {
      @Override
      public String createQuery() {
        // Stores one folder-to-login pair; a pair that clashes on a unique key replaces the old
        // row.
        return "INSERT OR REPLACE INTO `folders_contacts` (`folder_sys_name`,`contact_login`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FoldersContacts value) {
        if (value.getFolderSysName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFolderSysName());
        }
        if (value.getContactLogin() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getContactLogin());
        }
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM contacts WHERE login = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateValueByLogin = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Copies the text of the message with the given muid into the last_messages row for that
        // contact and muid; if no message has that muid the subquery yields NULL and text becomes
        // NULL.
        final String _query = "UPDATE last_messages SET text = (SELECT text FROM messages WHERE muid = ?) WHERE contact = ? AND muid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllContacts = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM contacts";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllFoldersContacts = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM folders_contacts";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByFolder = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM folders_contacts WHERE folder_sys_name = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateFolderOf = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Moves a login's folder memberships to a new folder, but any 'inbox' row for that login
        // is left as it is.
        final String _query = "UPDATE folders_contacts SET folder_sys_name = ? WHERE contact_login = ? AND folder_sys_name != 'inbox'";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateFlag = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE last_messages SET is_read = ? WHERE contact = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateCount = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE contacts SET count_unread = ? WHERE login = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMarkAsRead = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Unlike updateFlag, this always writes 1 and touches only the row with both the given
        // contact and muid.
        final String _query = "UPDATE last_messages SET is_read = 1 WHERE contact = ? AND muid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateByLogin = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // IFNULL lets a NULL counter start from 0, so NULL becomes 1 and 4 becomes 5.
        final String _query = "UPDATE contacts SET count_unread = IFNULL(count_unread, 0) + 1 WHERE login = ?";
        return _query;
      }
    };
    this.__preparedStmtOfResetByLogin = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE contacts SET count_unread = 0 WHERE login = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearByLogin = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every folder membership of a login, 'inbox' rows included.
        final String _query = "DELETE FROM folders_contacts WHERE contact_login = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final Contact contact) {
    // setTransactionSuccessful is reached only if the insert didn't throw, so on failure
    // endTransaction rolls the insert back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the inserted or replacing row.
      long _result = __insertionAdapterOfContact.insertAndReturnId(contact);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void insertContacts(final List<Contact> contacts) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds and runs the statement once per list element inside one transaction, so a failure
      // partway leaves none of the list written.
      __insertionAdapterOfContact.insert(contacts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertLastMessage(final LastMessage message) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLastMessage.insert(message);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertLastMessages(final List<LastMessage> messages) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list commits as one unit, as in insertContacts.
      __insertionAdapterOfLastMessage.insert(messages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertFolderContact(final FoldersContacts foldersContacts) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFoldersContacts.insert(foldersContacts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertFoldersContacts(final List<FoldersContacts> foldersContacts) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFoldersContacts.insert(foldersContacts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearAll() {
    // Wraps the whole superclass body in one transaction, so its steps commit together or, on an
    // exception, all roll back.
    __db.beginTransaction();
    try {
      super.clearAll();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void addToFolder(final String contactId, final String sysName) {
    __db.beginTransaction();
    try {
      // Same single-transaction wrapping as clearAll, around the superclass implementation.
      super.addToFolder(contactId, sysName);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertContactsToFolder(final List<Contact> contacts, final String folderId) {
    __db.beginTransaction();
    try {
      // The superclass body runs in one transaction, so the contacts and their folder rows it
      // writes commit or roll back together.
      super.insertContactsToFolder(contacts, folderId);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(final String login) {
    // Delegates to the shared one-string path; the login fills the only placeholder.
    __executeWithString(__preparedStmtOfDeleteById, login);
  }

  @Override
  public void updateValueByLogin(final long value, final String login) {
    // The same value fills both the subquery's muid (1) and the row filter's muid (3): for value
    // 42 and login 'a', the row ('a', 42) gets the text of message 42.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateValueByLogin.acquire();
    _stmt.bindLong(1, value);
    // A null login binds NULL, and contact = NULL is never true in SQL, so no row is updated.
    if (login == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, login);
    }
    _stmt.bindLong(3, value);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released only after the transaction ends, on success and failure alike.
      __preparedStmtOfUpdateValueByLogin.release(_stmt);
    }
  }

  @Override
  void deleteAllContacts() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllContacts.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllContacts.release(_stmt);
    }
  }

  @Override
  void deleteAllFoldersContacts() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllFoldersContacts.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllFoldersContacts.release(_stmt);
    }
  }

  @Override
  void updateFolderOf(final String login, final String sysName) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFolderOf.acquire();
    // Binding follows the SQL, not the parameters: the new folder is placeholder 1 and the login
    // is 2.
    if (sysName == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, sysName);
    }
    if (login == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, login);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateFolderOf.release(_stmt);
    }
  }

  @Override
  public void updateFlag(final String login, final Boolean flag) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFlag.acquire();
    final Integer _tmp;
    // A null flag writes NULL into is_read, which is distinct from 0.
    _tmp = flag == null ? null : (flag ? 1 : 0);
    if (_tmp == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindLong(1, _tmp);
    }
    if (login == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, login);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateFlag.release(_stmt);
    }
  }

  @Override
  public void updateCount(final String login, final Integer count) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCount.acquire();
    if (count == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindLong(1, count);
    }
    if (login == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, login);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateCount.release(_stmt);
    }
  }

  @Override
  public void markAsRead(final String login, final String muid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkAsRead.acquire();
    if (login == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, login);
    }
    if (muid == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, muid);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkAsRead.release(_stmt);
    }
  }

  @Override
  public void deleteByFolder(final String folder) {
    __executeWithString(__preparedStmtOfDeleteByFolder, folder);
  }

  @Override
  public void updateByLogin(final String login) {
    // Increments the unread counter for one login; running it twice adds 2.
    __executeWithString(__preparedStmtOfUpdateByLogin, login);
  }

  @Override
  public void resetByLogin(final String login) {
    // Sets the counter to 0 rather than NULL, so getUnreadCount still includes this contact as 0.
    __executeWithString(__preparedStmtOfResetByLogin, login);
  }

  @Override
  public void clearByLogin(final String login) {
    // Removes the login from every folder but keeps its contacts row.
    __executeWithString(__preparedStmtOfClearByLogin, login);
  }

  // Shared path for each statement whose only placeholder is one string: bind it (NULL matches no
  // row with =), run it in a transaction, then end the transaction and release the statement in
  // finally.
  private void __executeWithString(final SharedSQLiteStatement _shared, final String value) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = _shared.acquire();
    if (value == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, value);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      _shared.release(_stmt);
    }
  }

  @Override
  public Contact getContact(final String login) {
    // Returns the first matching row, or null when none matches; the cursor and the pooled query
    // are both released in finally.
    final String _sql = "SELECT * FROM contacts WHERE login = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (login == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, login);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Contact _result;
      if(_cursor.moveToFirst()) {
        _result = __entityCursorConverter_Contact(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  FoldersContacts getFolderContact(final String login) {
    // Skips 'inbox' memberships and takes at most one row, so a login in several other folders
    // yields whichever matching row SQLite returns first.
    final String _sql = "SELECT * FROM folders_contacts WHERE contact_login = ? AND folder_sys_name != 'inbox' LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (login == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, login);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getColumnIndexOrThrow fails at once if a column is missing, unlike the tolerant lookup in
      // the Contact converter.
      final int _cursorIndexOfFolderSysName = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_sys_name");
      final int _cursorIndexOfContactLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "contact_login");
      final FoldersContacts _result;
      if(_cursor.moveToFirst()) {
        // Reads the two columns straight into the FoldersContacts constructor in folder, login
        // order.
        _result = new FoldersContacts(_cursor.getString(_cursorIndexOfFolderSysName),_cursor.getString(_cursorIndexOfContactLogin));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<Contact> getContactLive(final String login) {
    // The query is bound once here and rerun by the callable each time the contacts table changes,
    // so it can't be released after the first run.
    final String _sql = "SELECT * FROM contacts WHERE login = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (login == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, login);
    }
    // The LiveData observes only the contacts table and emits null while no row has this login.
    return __db.getInvalidationTracker().createLiveData(new String[]{"contacts"}, false, new Callable<Contact>() {
      @Override
      public Contact call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Contact _result;
          if(_cursor.moveToFirst()) {
            _result = __entityCursorConverter_Contact(_cursor);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query is released only when the callable is garbage collected, because the
      // LiveData may rerun it until then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<Integer> getUnreadCount(final String sysName) {
    // SUM skips NULL counts: a folder holding contacts with 3 and NULL unread gives 3.
    final String _sql = "SELECT SUM(count_unread) FROM contacts INNER JOIN folders_contacts ON contacts.login = folders_contacts.contact_login WHERE folders_contacts.folder_sys_name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (sysName == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, sysName);
    }
    // Observes both tables, so changing a count or moving a contact between folders both trigger a
    // new value.
    return __db.getInvalidationTracker().createLiveData(new String[]{"contacts","folders_contacts"}, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if(_cursor.moveToFirst()) {
            // SUM over no rows, or over only NULL counts, gives NULL, which is passed on as null
            // rather than 0.
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getInt(0);
            }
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

  @Override
  public DataSource.Factory<Integer, ContactAndLastMessage> getContactsPaged(final String folder) {
    // LEFT JOIN keeps contacts without a last message; their last_messages columns are all NULL,
    // and SQLite sorts such NULL send_tms rows after every dated row under DESC.
    final String _sql = "SELECT contacts.*, last_messages.* FROM contacts INNER JOIN folders_contacts ON contacts.login = folders_contacts.contact_login LEFT JOIN last_messages ON last_messages.contact = contacts.login WHERE folders_contacts.folder_sys_name = ? ORDER BY last_messages.send_tms DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (folder == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, folder);
    }
    // Each create call builds a fresh paged source over the same bound query, so a new source
    // replaces one invalidated by a table change.
    return new DataSource.Factory<Integer, ContactAndLastMessage>() {
      @Override
      public LimitOffsetDataSource<ContactAndLastMessage> create() {
        // The source fetches pages by adding LIMIT and OFFSET to the query and is invalidated by
        // changes to any of the three named tables.
        return new LimitOffsetDataSource<ContactAndLastMessage>(__db, _statement, false, "contacts", "folders_contacts", "last_messages") {
          @Override
          protected List<ContactAndLastMessage> convertRows(Cursor cursor) {
            final int _cursorIndexOfContact = CursorUtil.getColumnIndexOrThrow(cursor, "contact");
            final int _cursorIndexOfMuid = CursorUtil.getColumnIndexOrThrow(cursor, "muid");
            final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(cursor, "text");
            final int _cursorIndexOfBits = CursorUtil.getColumnIndexOrThrow(cursor, "bits");
            final int _cursorIndexOfReaded = CursorUtil.getColumnIndexOrThrow(cursor, "is_read");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(cursor, "send_tms");
            final int _cursorIndexOfOwn = CursorUtil.getColumnIndexOrThrow(cursor, "is_my");
            // Sized to the rows in this page's cursor, which is at most one page.
            final List<ContactAndLastMessage> _res = new ArrayList<ContactAndLastMessage>(cursor.getCount());
            while(cursor.moveToNext()) {
              final ContactAndLastMessage _item;
              final LastMessage _tmpLastMessage;
              // A LastMessage is built only if at least one of its seven columns is non-NULL, so a
              // contact with no joined message gets lastMessage null.
              if (!(cursor.isNull(_cursorIndexOfContact) && cursor.isNull(_cursorIndexOfMuid) && cursor.isNull(_cursorIndexOfText) && cursor.isNull(_cursorIndexOfBits) && cursor.isNull(_cursorIndexOfReaded) && cursor.isNull(_cursorIndexOfTime) && cursor.isNull(_cursorIndexOfOwn))) {
                final String _tmpContact;
                _tmpContact = cursor.getString(_cursorIndexOfContact);
                final Long _tmpMuid;
                if (cursor.isNull(_cursorIndexOfMuid)) {
                  _tmpMuid = null;
                } else {
                  _tmpMuid = cursor.getLong(_cursorIndexOfMuid);
                }
                final String _tmpText;
                _tmpText = cursor.getString(_cursorIndexOfText);
                final List<String> _tmpBits;
                final String _tmp;
                _tmp = cursor.getString(_cursorIndexOfBits);
                _tmpBits = __listOfStringConverter.fromJson(_tmp);
                final Boolean _tmpReaded;
                final Integer _tmp_1;
                if (cursor.isNull(_cursorIndexOfReaded)) {
                  _tmp_1 = null;
                } else {
                  _tmp_1 = cursor.getInt(_cursorIndexOfReaded);
                }
                // Stored integers map back to Boolean: NULL to null, 0 to false, any other value
                // to true.
                _tmpReaded = _tmp_1 == null ? null : _tmp_1 != 0;
                final Date _tmpTime;
                // NULL send_tms hands null to longToDate rather than 0.
                _tmpTime = DateConverter.longToDate(cursor.isNull(_cursorIndexOfTime) ? null : cursor.getLong(_cursorIndexOfTime));
                final Boolean _tmpOwn;
                final Integer _tmp_2;
                if (cursor.isNull(_cursorIndexOfOwn)) {
                  _tmp_2 = null;
                } else {
                  _tmp_2 = cursor.getInt(_cursorIndexOfOwn);
                }
                _tmpOwn = _tmp_2 == null ? null : _tmp_2 != 0;
                _tmpLastMessage = new LastMessage(_tmpContact,_tmpMuid,_tmpText,_tmpBits,_tmpReaded,_tmpTime,_tmpOwn);
              } else {
                _tmpLastMessage = null;
              }
              _item = new ContactAndLastMessage();
              // Contact fields come from the same joined row, looked up by column name through the
              // shared converter.
              _item.contact = __entityCursorConverter_Contact(cursor);
              _item.lastMessage = _tmpLastMessage;
              _res.add(_item);
            }
            return _res;
          }
        };
      }
    };
  }

  // Looks up columns by name and treats a missing column, index -1, as null (false for
  // deletedAllowMail), so one converter serves both SELECT * on contacts and the joined paged
  // query.
  private Contact __entityCursorConverter_Contact(Cursor cursor) {
    final Contact _entity;
    final int _cursorIndexOfLogin = cursor.getColumnIndex("login");
    final int _cursorIndexOfName = cursor.getColumnIndex("name");
    final int _cursorIndexOfAge = cursor.getColumnIndex("age");
    final int _cursorIndexOfSex = cursor.getColumnIndex("sex");
    final int _cursorIndexOfState = cursor.getColumnIndex("state");
    final int _cursorIndexOfOnline = cursor.getColumnIndex("is_online");
    final int _cursorIndexOfCity = cursor.getColumnIndex("city");
    final int _cursorIndexOfCountUnread = cursor.getColumnIndex("count_unread");
    final int _cursorIndexOfAvatar100 = cursor.getColumnIndex("avatar_100");
    final int _cursorIndexOfAvatar180 = cursor.getColumnIndex("avatar_180");
    final int _cursorIndexOfDeletedAllowMail = cursor.getColumnIndex("deleted_allow_mail");
    final int _cursorIndexOfRank = cursor.getColumnIndex("rank");
    final int _cursorIndexOfSysName = cursor.getColumnIndex("sys_name");
    final String _tmpLogin;
    if (_cursorIndexOfLogin == -1) {
      _tmpLogin = null;
    } else {
      _tmpLogin = cursor.getString(_cursorIndexOfLogin);
    }
    final String _tmpName;
    if (_cursorIndexOfName == -1) {
      _tmpName = null;
    } else {
      _tmpName = cursor.getString(_cursorIndexOfName);
    }
    final Integer _tmpAge;
    // Integer and Boolean columns also check isNull, because getInt would turn NULL into 0.
    if (_cursorIndexOfAge == -1 || cursor.isNull(_cursorIndexOfAge)) {
      _tmpAge = null;
    } else {
      _tmpAge = cursor.getInt(_cursorIndexOfAge);
    }
    final String _tmpSex;
    if (_cursorIndexOfSex == -1) {
      _tmpSex = null;
    } else {
      _tmpSex = cursor.getString(_cursorIndexOfSex);
    }
    final List<String> _tmpState;
    if (_cursorIndexOfState == -1) {
      _tmpState = null;
    } else {
      // The stored JSON string goes back through the same converter that wrote it.
      _tmpState = __listOfStringConverter.fromJson(cursor.getString(_cursorIndexOfState));
    }
    final Boolean _tmpOnline;
    if (_cursorIndexOfOnline == -1 || cursor.isNull(_cursorIndexOfOnline)) {
      _tmpOnline = null;
    } else {
      _tmpOnline = cursor.getInt(_cursorIndexOfOnline) != 0;
    }
    final String _tmpCity;
    if (_cursorIndexOfCity == -1) {
      _tmpCity = null;
    } else {
      _tmpCity = cursor.getString(_cursorIndexOfCity);
    }
    final Integer _tmpCountUnread;
    if (_cursorIndexOfCountUnread == -1 || cursor.isNull(_cursorIndexOfCountUnread)) {
      _tmpCountUnread = null;
    } else {
      _tmpCountUnread = cursor.getInt(_cursorIndexOfCountUnread);
    }
    final Uri _tmpAvatar100;
    if (_cursorIndexOfAvatar100 == -1) {
      _tmpAvatar100 = null;
    } else {
      // Strings go back into Uri objects through the converter used on write.
      _tmpAvatar100 = __uriConverter.toUri(cursor.getString(_cursorIndexOfAvatar100));
    }
    final Uri _tmpAvatar180;
    if (_cursorIndexOfAvatar180 == -1) {
      _tmpAvatar180 = null;
    } else {
      _tmpAvatar180 = __uriConverter.toUri(cursor.getString(_cursorIndexOfAvatar180));
    }
    final boolean _tmpDeletedAllowMail;
    // A present but NULL column reads as 0 through getInt, so the flag becomes false.
    if (_cursorIndexOfDeletedAllowMail == -1) {
      _tmpDeletedAllowMail = false;
    } else {
      _tmpDeletedAllowMail = cursor.getInt(_cursorIndexOfDeletedAllowMail) != 0;
    }
    final Integer _tmpRank;
    if (_cursorIndexOfRank == -1 || cursor.isNull(_cursorIndexOfRank)) {
      _tmpRank = null;
    } else {
      _tmpRank = cursor.getInt(_cursorIndexOfRank);
    }
    final String _tmpSysName;
    if (_cursorIndexOfSysName == -1) {
      _tmpSysName = null;
    } else {
      _tmpSysName = cursor.getString(_cursorIndexOfSysName);
    }
    // Arguments follow the same column order the insert adapter writes, from login to sys_name.
    _entity = new Contact(_tmpLogin,_tmpName,_tmpAge,_tmpSex,_tmpState,_tmpOnline,_tmpCity,_tmpCountUnread,_tmpAvatar100,_tmpAvatar180,_tmpDeletedAllowMail,_tmpRank,_tmpSysName);
    return _entity;
  }
}
