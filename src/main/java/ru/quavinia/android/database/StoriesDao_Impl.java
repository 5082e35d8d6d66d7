/*
 * Implements StoriesDao over Room for the stories table. insertStories binds every field of each
 * Story into a twelve-column INSERT OR REPLACE, converting booleans to 1 or 0, the content list to
 * JSON, the image Uri to its string and each Date to a nullable Long. loadStories reverses those
 * conversions row by row. deleteStories reuses one shared DELETE statement, and both writes run
 * inside a transaction. The LiveData from loadStories re-runs its query whenever Room marks the
 * stories table as changed, which is how inserts and deletes reach observers.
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
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import ru.quavinia.android.vo.Story;

@SuppressWarnings({"unchecked", "deprecation"})
public final class StoriesDao_Impl implements StoriesDao {
  // Room database that owns the connection, the transactions and the invalidation tracker used by
  // every method here.
  private final RoomDatabase __db;

  // Binds a Story into the INSERT statement; OR REPLACE overwrites a stored row that collides on a
  // key instead of failing.
  private final EntityInsertionAdapter<Story> __insertionAdapterOfStory;

  // acquire hands out one compiled DELETE and release returns it, so each call must release what
  // it acquired.
  private final SharedSQLiteStatement __preparedStmtOfDeleteStories;

  private final ListOfStoryPagesConverter __listOfStoryPagesConverter = new ListOfStoryPagesConverter();

  private final UriConverter __uriConverter = new UriConverter();

  public StoriesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStory = new EntityInsertionAdapter<Story>(__db) {
      @Override
      public String createQuery() {
        // The placeholder order here fixes the bind indices 1 to 12 below; adding a column means
        // renumbering both.
        return "INSERT OR REPLACE INTO `stories` (`id`,`title`,`is_dark`,`hits_count`,`likes_count`,`content`,`img`,`is_liked_by_my`,`readed`,`start_time`,`end_time`,`expire`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Story value) {
        stmt.bindLong(1, value.getStoryId());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        final int _tmp;
        // Booleans are stored as 1 or 0, and loadStories reads any nonzero value back as true.
        _tmp = value.isDark() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        stmt.bindLong(4, value.getHitsCount());
        stmt.bindLong(5, value.getLikesCount());
        final String _tmp_1;
        // Content is kept as one JSON text column, and a null JSON result is stored as SQL NULL.
        _tmp_1 = __listOfStoryPagesConverter.toJson(value.getContent());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = __uriConverter.fromUri(value.getImage());
        if (_tmp_2 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_2);
        }
        final int _tmp_3;
        _tmp_3 = value.isLikedByMy() ? 1 : 0;
        stmt.bindLong(8, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isRead() ? 1 : 0;
        stmt.bindLong(9, _tmp_4);
        final Long _tmp_5;
        // A null result is bound as NULL; passing it straight to bindLong would unbox null and
        // throw.
        _tmp_5 = DateConverter.dateToLong(value.getStartTime());
        if (_tmp_5 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp_5);
        }
        final Long _tmp_6;
        _tmp_6 = DateConverter.dateToLong(value.getEndTime());
        if (_tmp_6 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp_6);
        }
        final Long _tmp_7;
        _tmp_7 = DateConverter.dateToLong(value.getExpiration());
        if (_tmp_7 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp_7);
        }
      }
    };
    this.__preparedStmtOfDeleteStories = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM stories";
        return _query;
      }
    };
  }

  @Override
  public void insertStories(final List<Story> stories) {
    // Room's check that this blocking call is not made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All stories go in one transaction: if the insert throws, setTransactionSuccessful is
      // skipped and endTransaction rolls every row back.
      __insertionAdapterOfStory.insert(stories);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteStories() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally after endTransaction, so the shared
    // statement is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteStories.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteStories.release(_stmt);
    }
  }

  @Override
  public LiveData<List<Story>> loadStories() {
    final String _sql = "SELECT * FROM stories";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The LiveData runs call again each time the stories table is invalidated; false means that
    // call is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"stories"}, false, new Callable<List<Story>>() {
      @Override
      public List<Story> call() throws Exception {
        // No cursor copy and no cancellation signal; the cursor is closed in finally even if a
        // column lookup throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indices are looked up by name, so the column order in the table does not matter, but a
          // missing column throws.
          final int _cursorIndexOfStoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfIsDark = CursorUtil.getColumnIndexOrThrow(_cursor, "is_dark");
          final int _cursorIndexOfHitsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "hits_count");
          final int _cursorIndexOfLikesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "likes_count");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "img");
          final int _cursorIndexOfIsLikedByMy = CursorUtil.getColumnIndexOrThrow(_cursor, "is_liked_by_my");
          final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "readed");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
          final int _cursorIndexOfExpiry = CursorUtil.getColumnIndexOrThrow(_cursor, "expire");
          // Sized to the row count; an empty table yields an empty list, not null.
          final List<Story> _result = new ArrayList<Story>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Story _item;
            final long _tmpStoryId;
            _tmpStoryId = _cursor.getLong(_cursorIndexOfStoryId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final boolean _tmpIsDark;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsDark);
            _tmpIsDark = _tmp != 0;
            final int _tmpHitsCount;
            _tmpHitsCount = _cursor.getInt(_cursorIndexOfHitsCount);
            final int _tmpLikesCount;
            _tmpLikesCount = _cursor.getInt(_cursorIndexOfLikesCount);
            final List<Object> _tmpContent;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfContent);
            _tmpContent = __listOfStoryPagesConverter.fromJson(_tmp_1);
            final Uri _tmpImage;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfImage);
            _tmpImage = __uriConverter.toUri(_tmp_2);
            final boolean _tmpIsLikedByMy;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsLikedByMy);
            _tmpIsLikedByMy = _tmp_3 != 0;
            final boolean _tmpRead;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfRead);
            _tmpRead = _tmp_4 != 0;
            final Date _tmpStartTime;
            // isNull is checked first because getLong reads NULL as 0, so a NULL column reaches
            // DateConverter as null rather than as 0.
            _tmpStartTime = DateConverter.longToDate(_cursor.isNull(_cursorIndexOfStartTime) ? null : _cursor.getLong(_cursorIndexOfStartTime));
            final Date _tmpEndTime;
            _tmpEndTime = DateConverter.longToDate(_cursor.isNull(_cursorIndexOfEndTime) ? null : _cursor.getLong(_cursorIndexOfEndTime));
            // The constructor takes eleven fields and expire is not among them, so it is set
            // through setExpiration after construction.
            _item = new Story(_tmpStoryId,_tmpTitle,_tmpIsDark,_tmpHitsCount,_tmpLikesCount,_tmpContent,_tmpImage,_tmpIsLikedByMy,_tmpRead,_tmpStartTime,_tmpEndTime);
            final Date _tmpExpiry;
            _tmpExpiry = DateConverter.longToDate(_cursor.isNull(_cursorIndexOfExpiry) ? null : _cursor.getLong(_cursorIndexOfExpiry));
            _item.setExpiration(_tmpExpiry);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The same query object serves every re-run, so it goes back to Room's pool only when this
        // callable is garbage-collected.
        _statement.release();
      }
    });
  }
}
