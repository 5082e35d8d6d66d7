/*
 * Caches stories from the server in the local database and decides when to fetch them again.
 * NetworkBoundResource drives the flow: loadFromDb supplies the cached stories, shouldFetch judges
 * them, createCall requests new ones, processResponse stamps each story with an expiry, and
 * saveCallResult replaces the stored set. The expiry stamped at fetch time is what later makes
 * shouldFetch request a refresh.
 */
package ru.quavinia.android.repository;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ru.quavinia.android.AppExecutors;
import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.api.vo.Stories;
import ru.quavinia.android.database.MyLoveDatabase;
import ru.quavinia.android.vo.Expired;
import ru.quavinia.android.vo.Resource;
import ru.quavinia.android.vo.Story;

public class StoryRepository {

    //region Singleton
    private static StoryRepository instance;

    private final MyLoveService service;
    private final AppExecutors executors;
    private MyLoveDatabase database;

    /**
     * Only the first call's dependencies are kept; later calls return that instance.
     */
    public static StoryRepository getInstance(MyLoveService service, MyLoveDatabase database, AppExecutors executors) {
        if (instance == null) {
            instance = new StoryRepository(service, database, executors);
        }
        return instance;
    }

    public StoryRepository(MyLoveService service, MyLoveDatabase database, AppExecutors executors) {
        this.service = service;
        this.database = database;
        this.executors = executors;
    }
    //endregion

    /**
     * загрузить истории
     * @param forceRefresh если true, данные всегда загружаются из сети
     * @return список историй
     */
    public LiveData<Resource<List<Story>>> getStories(boolean forceRefresh) {
        return new NetworkBoundResource<List<Story>, Stories>(executors) {
            @Override
            protected void saveCallResult(@NonNull Stories items) {
                // Delete and insert run in one transaction, so the old set is replaced as a unit
                // and never mixed with the new one.
                database.runInTransaction(() -> {
                    database.getStoriesDao().deleteStories();
                    database.getStoriesDao().insertStories(items.getItems());
                });
            }

            @Override
            protected boolean shouldFetch(@Nullable List<Story> data) {
                // When forceRefresh is true, this returns true at once, so a network call is
                // always made.
                if(forceRefresh) return true;
                // An empty or missing cache always needs a fetch.
                if(data == null || data.isEmpty()) return true;

                Date now = new Date();

                // One story with no expiry, or with one already past, refetches the whole list;
                // with three stories where only the last expired a second ago, this returns true.
                for(Expired e: data) {
                    if(e.getExpiration() == null || e.getExpiration().before(now))
                        return true;
                }

                return false;
            }

            @NonNull
            @Override
            protected LiveData<List<Story>> loadFromDb() {
                return database.getStoriesDao().loadStories();
            }

            @NonNull
            @Override
            protected LiveData<CommandResponse<Stories>> createCall() {
                return service.getStories();
            }

            @Override
            protected Stories processResponse(@NonNull CommandResponse<Stories> response) {
                Stories stories = response.getResult();
                // A response without a result yields null, and no expiry is stamped.
                if(stories == null) return null;

                Integer expire = response.getExpire();
                Calendar calendar = Calendar.getInstance();
                // Expiry is now plus the server's expire seconds, or 60 seconds when it is absent:
                // expire 300 at 12:00:00 gives 12:05:00.
                calendar.add(Calendar.SECOND, expire != null
                        ? expire : 60);

                // Computed once, so every story in the batch gets the same expiry.
                Date expiration = calendar.getTime();

                for (Expired story: stories.getItems()) {
                    story.setExpiration(expiration);
                }

                return stories;
            }
        }.getAsLiveData();
    }
}
