/*
 * Implements PagesDao with Room over the pages table, whose rows hold the strings name, before,
 * after and extra. The constructor builds one insertion adapter and three reusable delete
 * statements; each write binds its arguments, runs in its own transaction and releases the
 * statement in finally. The two lookups build a pooled query on each call and map only the first
 * row into a Page, returning null when nothing matches.
 */
package ru.quavinia.android.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import ru.quavinia.android.vo.Page;

public final class PagesDao_Impl implements PagesDao {
    private final RoomDatabase __db;
    private final SharedSQLiteStatement __deleteAllStatement;
    private final SharedSQLiteStatement __deleteByNameAndExtraStatement;
    private final SharedSQLiteStatement __deleteByNameStatement;
    private final EntityInsertionAdapter<Page> __insertionAdapterOfPage;

    public PagesDao_Impl(RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfPage = new EntityInsertionAdapter<Page>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE replaces a row that clashes on a unique or primary key rather than
                // failing. The placeholders follow the order name, before, after, extra.
                return "INSERT OR REPLACE INTO `pages` (`name`,`before`,`after`,`extra`) VALUES (?,?,?,?)";
            }

            // Each string binds NULL when it is absent, since bindString does not accept null.
            @Override
            public void bind(SupportSQLiteStatement stmt, Page value) {
                if (value.getName() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getName());
                }
                if (value.getBefore() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getBefore());
                }
                if (value.getAfter() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getAfter());
                }
                if (value.getExtra() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getExtra());
                }
            }
        };
        this.__deleteByNameStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM pages WHERE name = ?";
            }
        };
        this.__deleteByNameAndExtraStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // With a null extra, extra = NULL is never true in SQL, so rows whose extra is
                // NULL can only be removed through delete or deleteAll.
                return "DELETE FROM pages WHERE name = ? AND extra = ?";
            }
        };
        this.__deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM pages";
            }
        };
    }

    @Override
    public void insert(Page page) {
        // The insert runs in a transaction, so a failure rolls it back and the change commits only
        // if setTransactionSuccessful was reached.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfPage.insert(page);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void deleteByNameAndExtra(String name, String extra) {
        this.__db.assertNotSuspendingTransaction();
        // The arguments bind before the transaction opens: name to placeholder 1 and extra to
        // placeholder 2.
        SupportSQLiteStatement _stmt = this.__deleteByNameAndExtraStatement.acquire();
        if (name == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, name);
        }
        if (extra == null) {
            _stmt.bindNull(2);
        } else {
            _stmt.bindString(2, extra);
        }
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            // The statement is released after endTransaction inside finally, so it goes back to
            // the pool even if the delete throws.
            this.__deleteByNameAndExtraStatement.release(_stmt);
        }
    }

    @Override
    public void delete(String name) {
        // Removes every row with this name whatever its extra; for example, both (home, a) and
        // (home, null) are deleted.
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.__deleteByNameStatement.acquire();
        if (name == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, name);
        }
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__deleteByNameStatement.release(_stmt);
        }
    }

    @Override
    public void deleteAll() {
        // Clears the whole table. MyLoveDatabase.deleteAllData calls this first in its reset.
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.__deleteAllStatement.acquire();
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__deleteAllStatement.release(_stmt);
        }
    }

    @Override
    public Page getPageByNameAndExtra(String name, String extra) {
        final String _sql = "SELECT * FROM pages WHERE name = ? AND extra = ?";
        // The pooled query has two argument slots and must be released in finally.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (name == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, name);
        }
        _argIndex = 2;
        // A null extra binds NULL, and the query then finds nothing, even if a row with that name
        // and a NULL extra exists.
        if (extra == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, extra);
        }
        this.__db.assertNotSuspendingTransaction();
        Page _result = null;
        // false skips copying the cursor into memory, and null passes no cancellation signal. The
        // cursor is closed in finally.
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfBefore = CursorUtil.getColumnIndexOrThrow(_cursor, "before");
            final int _cursorIndexOfAfter = CursorUtil.getColumnIndexOrThrow(_cursor, "after");
            final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
            // Only the first row is mapped, and with no row the method returns null.
            if (_cursor.moveToFirst()) {
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpBefore;
                _tmpBefore = _cursor.getString(_cursorIndexOfBefore);
                final String _tmpAfter;
                _tmpAfter = _cursor.getString(_cursorIndexOfAfter);
                final String _tmpExtra;
                _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
                _result = new Page(_tmpName, _tmpBefore, _tmpAfter, _tmpExtra);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public Page getPage(String name) {
        // Matches on name only, so when several rows share the name with different extra values,
        // one of them is returned and the query sets no order that decides which.
        final String _sql = "SELECT * FROM pages WHERE name = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (name == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, name);
        }
        this.__db.assertNotSuspendingTransaction();
        Page _result = null;
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfBefore = CursorUtil.getColumnIndexOrThrow(_cursor, "before");
            final int _cursorIndexOfAfter = CursorUtil.getColumnIndexOrThrow(_cursor, "after");
            final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
            if (_cursor.moveToFirst()) {
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpBefore;
                _tmpBefore = _cursor.getString(_cursorIndexOfBefore);
                final String _tmpAfter;
                _tmpAfter = _cursor.getString(_cursorIndexOfAfter);
                final String _tmpExtra;
                _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
                _result = new Page(_tmpName, _tmpBefore, _tmpAfter, _tmpExtra);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
