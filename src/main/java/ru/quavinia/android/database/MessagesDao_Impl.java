/*
 * Implements MessagesDao over the messages table with Room. Writes go through one insertion
 * adapter and six reusable SharedSQLiteStatements built in the constructor; each write method
 * binds its arguments, runs in its own transaction and returns the statement in finally. Lists of
 * bits are stored as JSON through the shared ListOfStringConverter, dates as integers through
 * DateConverter, and the Message label property is kept in the contact column. Reads go only
 * through getMessagesByContact, which returns a paging factory whose data sources query page by
 * page and decode each row into a Message.
 */
package ru.quavinia.android.database;

import android.database.Cursor;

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

import ru.quavinia.android.vo.Message;

public final class MessagesDao_Impl extends MessagesDao {
    /**
     * One converter instance serves both bind and convertRows, so writes and reads use the same
     * JSON form for bits.
     */
    private final ListOfStringConverter __converter = new ListOfStringConverter();
    private final RoomDatabase __db;
    /**
     * Each SharedSQLiteStatement hands back a reusable compiled statement. Every acquire must be
     * matched by a release, as the finally blocks in the write methods do.
     */
    private final SharedSQLiteStatement __deleteAllStatement;
    private final SharedSQLiteStatement __deleteByContactStatement;
    private final SharedSQLiteStatement __deleteByMuidStatement;
    private final EntityInsertionAdapter<Message> __insertionAdapterOfMessage;
    private final SharedSQLiteStatement __updateBitsStatement;
    private final SharedSQLiteStatement __updateTextStatement;
    private final SharedSQLiteStatement __updateTmsReadStatement;

    public MessagesDao_Impl(RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfMessage = new EntityInsertionAdapter<Message>(database) {
            @Override
            public String createQuery() {
                // There are nine placeholders in this column order, and bind must fill 1 to 9 in
                // the same order. OR REPLACE swaps out a row that clashes on a unique or primary
                // key instead of failing.
                return "INSERT OR REPLACE INTO `messages` (`text`,`bits`,`tms_send`,`tms_read`,`tms_send_unix`,`sender`,`receiver`,`muid`,`contact`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            // Each nullable value binds SQL NULL explicitly, since bindString and bindLong take no
            // null.
            @Override
            public void bind(SupportSQLiteStatement stmt, Message value) {
                if (value.getText() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getText());
                }
                final String _tmp;
                // bits is stored as a JSON array string; for example, a list of "a" and "b"
                // becomes ["a","b"]. A null list gives a null string and so a NULL column.
                _tmp = MessagesDao_Impl.this.__converter.toJson(value.getBits());
                if (_tmp == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, _tmp);
                }
                final Long _tmp_1;
                // Dates go through DateConverter.dateToLong and are stored as integers. A null
                // result stores NULL.
                _tmp_1 = DateConverter.dateToLong(value.getTmsSend());
                if (_tmp_1 == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, _tmp_1);
                }
                final Long _tmp_2;
                _tmp_2 = DateConverter.dateToLong(value.getTmsRead());
                if (_tmp_2 == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindLong(4, _tmp_2);
                }
                if (value.getTmsSendUnix() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getTmsSendUnix());
                }
                if (value.getSender() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getSender());
                }
                if (value.getReceiver() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getReceiver());
                }
                if (value.getMuid() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindLong(8, value.getMuid());
                }
                // The label property is written to the contact column, which is the column that
                // deleteByContact, updateTmsRead and getMessagesByContact filter on.
                if (value.getLabel() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getLabel());
                }
            }
        };
        this.__deleteByContactStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM messages WHERE contact=?";
            }
        };
        this.__deleteByMuidStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM messages WHERE muid=?";
            }
        };
        this.__deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM messages";
            }
        };
        this.__updateTextStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE messages SET text = ? WHERE muid = ?";
            }
        };
        this.__updateBitsStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE messages SET bits = ? WHERE muid = ?";
            }
        };
        this.__updateTmsReadStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Only rows whose tms_read is still null get the new time, so a second call for
                // the same contact leaves the earlier read times as they were.
                return "UPDATE messages SET tms_read = ? WHERE contact = ? AND tms_read is null";
            }
        };
    }

    @Override
    public void insertAll(List<Message> messages) {
        // The whole list is inserted in one transaction, so if any row throws, none of them are
        // committed.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfMessage.insert(messages);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void insert(Message message) {
        // The single insert also runs inside a transaction, so a failed write leaves nothing
        // behind. Observers of the messages table see the change once the transaction ends.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfMessage.insert(message);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void deleteByContact(String contact) {
        this.__db.assertNotSuspendingTransaction();
        // The argument is bound before the transaction opens. A null contact binds NULL, and since
        // contact=NULL is never true, nothing is deleted.
        SupportSQLiteStatement _stmt = this.__deleteByContactStatement.acquire();
        if (contact == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, contact);
        }
        this.__db.beginTransaction();
        try {
            // executeUpdateDelete returns the number of rows removed, and this method discards it.
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            // Release comes after endTransaction inside finally, so the statement goes back to the
            // pool whether the delete succeeded or threw.
            this.__deleteByContactStatement.release(_stmt);
        }
    }

    @Override
    public void deleteByMuid(long muid) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.__deleteByMuidStatement.acquire();
        _stmt.bindLong(1, muid);
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__deleteByMuidStatement.release(_stmt);
        }
    }

    @Override
    public void deleteAll() {
        // Removes every message row with no WHERE clause. MyLoveDatabase.deleteAllData calls it as
        // one of its clean-up steps.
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
    public void updateText(Long muid, String text) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.__updateTextStatement.acquire();
        if (text == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, text);
        }
        if (muid == null) {
            _stmt.bindNull(2);
        } else {
            _stmt.bindLong(2, muid);
        }
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__updateTextStatement.release(_stmt);
        }
    }

    @Override
    protected void updateBits(Long muid, String bits) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.__updateBitsStatement.acquire();
        if (bits == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, bits);
        }
        if (muid == null) {
            _stmt.bindNull(2);
        } else {
            _stmt.bindLong(2, muid);
        }
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__updateBitsStatement.release(_stmt);
        }
    }

    @Override
    public void updateTmsRead(String contact, Date tmsRead) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.__updateTmsReadStatement.acquire();
        final Long _tmp;
        _tmp = DateConverter.dateToLong(tmsRead);
        if (_tmp == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindLong(1, _tmp);
        }
        if (contact == null) {
            _stmt.bindNull(2);
        } else {
            _stmt.bindString(2, contact);
        }
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__updateTmsReadStatement.release(_stmt);
        }
    }

    @Override
    public DataSource.Factory<Integer, Message> getMessagesByContact(String contact) {
        // DESC puts the largest tms_send first. SQLite sorts NULL as the smallest value, so rows
        // without tms_send come last.
        final String _sql = "SELECT * FROM messages WHERE contact=? ORDER BY tms_send DESC";
        // The query is acquired and bound once, outside the factory, and every data source the
        // factory creates reuses this same bound statement.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (contact == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, contact);
        }
        // Nothing is read here. The paging library calls create for each new data source, for
        // example after the messages table changes and the old source is invalidated.
        return new DataSource.Factory<Integer, Message>() {
            @Override
            public LimitOffsetDataSource<Message> create() {
                // Passing the table name makes the source invalid whenever messages changes.
                // LimitOffsetDataSource counts the rows and reads each page by wrapping the query
                // in LIMIT and OFFSET.
                return new LimitOffsetDataSource<Message>(__db, _statement, false, "messages") {
                    @Override
                    protected List<Message> convertRows(Cursor cursor) {
                        // Column indexes are looked up by name for each page, so the column order
                        // of SELECT * does not matter, and a missing column throws.
                        final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(cursor, "text");
                        final int _cursorIndexOfBits = CursorUtil.getColumnIndexOrThrow(cursor, "bits");
                        final int _cursorIndexOfTmsSend = CursorUtil.getColumnIndexOrThrow(cursor, "tms_send");
                        final int _cursorIndexOfTmsRead = CursorUtil.getColumnIndexOrThrow(cursor, "tms_read");
                        final int _cursorIndexOfTmsSendUnix = CursorUtil.getColumnIndexOrThrow(cursor, "tms_send_unix");
                        final int _cursorIndexOfSender = CursorUtil.getColumnIndexOrThrow(cursor, "sender");
                        final int _cursorIndexOfReceiver = CursorUtil.getColumnIndexOrThrow(cursor, "receiver");
                        final int _cursorIndexOfMuid = CursorUtil.getColumnIndexOrThrow(cursor, "muid");
                        final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(cursor, "contact");
                        final List<Message> _result = new ArrayList<Message>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            final Message _item;
                            final String _tmpText;
                            _tmpText = cursor.getString(_cursorIndexOfText);
                            final List<String> _tmpBits;
                            final String _tmp;
                            _tmp = cursor.getString(_cursorIndexOfBits);
                            // A NULL bits column yields a null string, and the converter turns
                            // that into a null list.
                            _tmpBits = __converter.fromJson(_tmp);
                            final Date _tmpTmsSend;
                            final Long _tmp_1;
                            // isNull is checked first because getLong returns 0 for NULL, which
                            // would otherwise reach DateConverter as 0 instead of null.
                            if (cursor.isNull(_cursorIndexOfTmsSend)) {
                                _tmp_1 = null;
                            } else {
                                _tmp_1 = cursor.getLong(_cursorIndexOfTmsSend);
                            }
                            _tmpTmsSend = DateConverter.longToDate(_tmp_1);
                            final Date _tmpTmsRead;
                            final Long _tmp_2;
                            if (cursor.isNull(_cursorIndexOfTmsRead)) {
                                _tmp_2 = null;
                            } else {
                                _tmp_2 = cursor.getLong(_cursorIndexOfTmsRead);
                            }
                            _tmpTmsRead = DateConverter.longToDate(_tmp_2);
                            final String _tmpTmsSendUnix;
                            _tmpTmsSendUnix = cursor.getString(_cursorIndexOfTmsSendUnix);
                            final String _tmpSender;
                            _tmpSender = cursor.getString(_cursorIndexOfSender);
                            final String _tmpReceiver;
                            _tmpReceiver = cursor.getString(_cursorIndexOfReceiver);
                            final Long _tmpMuid;
                            // The same NULL check applies to muid, so a missing id stays null
                            // rather than becoming 0.
                            if (cursor.isNull(_cursorIndexOfMuid)) {
                                _tmpMuid = null;
                            } else {
                                _tmpMuid = cursor.getLong(_cursorIndexOfMuid);
                            }
                            // The constructor takes eight values. The label is set afterwards from
                            // the contact column, mirroring placeholder 9 in the insert.
                            _item = new Message(_tmpText, _tmpBits, _tmpTmsSend, _tmpTmsRead, _tmpTmsSendUnix, _tmpSender, _tmpReceiver, _tmpMuid);
                            String _tmpLabel;
                            _tmpLabel = cursor.getString(_cursorIndexOfLabel);
                            _item.setLabel(_tmpLabel);
                            _result.add(_item);
                        }
                        return _result;
                    }
                };
            }
        };
    }
}
