package ru.quavinia.android.database;

import androidx.lifecycle.LiveData;

import java.util.List;

import ru.quavinia.android.vo.Story;

/**
 * Stories cached in the stories table; they are replaced by deleting all and inserting anew.
 */
public interface StoriesDao {

    void insertStories(List<Story> stories);

    LiveData<List<Story>> loadStories();

    void deleteStories();

    /**
     * Same as deleteStories.
     */
    default void deleteAll() {
        deleteStories();
    }
}
