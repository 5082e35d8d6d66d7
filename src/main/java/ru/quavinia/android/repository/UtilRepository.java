/*
 * Serves the app's shared location lookups, sticker sets and bonus popup data from one repository
 * instance, combining the API service, the local database and remote config. Sticker sets are
 * cached in the database and fetched again when the cache is empty or any set's expiry date has
 * passed. Bonus data lives in a database table that is observed as a Flowable. loadBonus turns
 * changes in that table into popups after fetching configuration, while saveBonus, removeBonus,
 * clearBonus and refreshBonus write the table on the IO scheduler. loadBonus, refreshBonus,
 * removeBonus and matchesFilters share the mutable filters list and the shouldShowBonus flag.
 */
package ru.quavinia.android.repository;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;
import androidx.core.util.Pair;
import androidx.lifecycle.LiveData;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.AppExecutors;
import ru.quavinia.android.AppSchedulers;
import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.EmptyResponse;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.api.vo.BonusApi;
import ru.quavinia.android.api.vo.Stickers;
import ru.quavinia.android.api.vo.UtilConfiguration;
import ru.quavinia.android.database.MyLoveDatabase;
import ru.quavinia.android.log.LogUtils;
import ru.quavinia.android.model.configuration.Menu;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.vo.Bonus;
import ru.quavinia.android.vo.FilterSet;
import ru.quavinia.android.vo.Location;
import ru.quavinia.android.vo.Resource;
import ru.quavinia.android.vo.StickerSet;

public class UtilRepository {

    /**
     * The first getInstance call creates this shared instance, and the arguments passed to later
     * calls are ignored.
     */
    private static UtilRepository instance;
    private MyLoveService service;
    private MyLoveDatabase database;
    private FirebaseRemoteConfig remoteConfig;
    private AppSchedulers schedulers;
    private AppExecutors executors;
    private FusedLocationProviderClient locationClient;

    /**
     * Bonus filters from the latest configuration reply, written by loadBonus and refreshBonus. It
     * stays null until a reply arrives, and while it is null matchesFilters lets every bonus
     * through.
     */
    private List<FilterSet> filters;

    /**
     * Gate for loadBonus. It is true at start and after removeBonus, and loadBonus clears it once
     * it has applied a configuration.
     */
    private boolean shouldShowBonus = true;

    public static UtilRepository getInstance(
        MyLoveService service,
        MyLoveDatabase appDatabase,
        FirebaseRemoteConfig remoteConfig,
        AppSchedulers schedulers,
        AppExecutors executors,
        FusedLocationProviderClient locationClient
    ) {
        if (instance == null) {
            instance = new UtilRepository(service, appDatabase, remoteConfig, schedulers, executors, locationClient);
        }
        return instance;
    }

    private UtilRepository(
        MyLoveService service,
        MyLoveDatabase appDatabase,
        FirebaseRemoteConfig remoteConfig,
        AppSchedulers schedulers,
        AppExecutors executors,
        FusedLocationProviderClient locationClient
    ) {
        this.service = service;
        this.database = appDatabase;
        this.remoteConfig = remoteConfig;
        this.schedulers = schedulers;
        this.executors = executors;
        this.locationClient = locationClient;
    }

    /**
     * Wraps the service's LiveData call in NetworkResource so that callers observe the lookup as a
     * Resource. Longitude comes before latitude, as the service expects.
     */
    public LiveData<Resource<Location>> getLocation(
        final Double longitude,
        final Double latitude
    ) {
        return new NetworkResource<Location>() {
            @Override
            protected LiveData<CommandResponse<Location>> createCall() {
                return service.loadCityIdByLocation(longitude, latitude);
            }
        }.getAsLiveData();
    }

    /**
     * Chains the location client's task into the network lookup. The coordinates of the fix go to
     * fetchLocationAt, whose request is subscribed on the IO scheduler.
     */
    public Single<CommandResponse<Location>> requestCurrentLocation() {
        // Emits the device's last known location, or fails when the client reports none (no fix
        // yet, or location disabled). A task failure is passed on to the emitter.
        return Single.create((SingleOnSubscribe<android.location.Location>) emitter -> locationClient
            .getLastLocation()
            .addOnSuccessListener(location -> {
                if (location != null) {
                    emitter.onSuccess(location);
                } else {
                    emitter.onError(new Throwable());
                }
            })
            .addOnFailureListener(emitter::onError)
        ).flatMap(location -> fetchLocationAt(location.getLongitude(), location.getLatitude())
            .subscribeOn(schedulers.getIoScheduler())
        );
    }

    /**
     * Does the same lookup as getLocation through a service method that returns a Single. The
     * caller chooses the scheduler.
     */
    public Single<CommandResponse<Location>> fetchLocationAt(
        final Double longitude,
        final Double latitude
    ) {
        return service.getCityIdByLocation(longitude, latitude);
    }

    /**
     * Get bonus height and wight
     *
     * @return first - wight, second - height
     */
    public Pair<Integer, Integer> getBonusTimeRange() {
        // Both values are read from remote config as longs and narrowed to int, so a value outside
        // the int range wraps around.
        return Pair.create((int) remoteConfig.getLong("bonus_wight"), (int) remoteConfig.getLong("bonus_height"));
    }

    /**
     * shouldFetch looks at the stored sets and decides whether getStickers is called.
     * processResponse stamps each reply and saveCallResult stores it.
     */
    public LiveData<Resource<List<StickerSet>>> loadStickers() {
        return new NetworkBoundResource<List<StickerSet>, Stickers>(executors) {

            @Override
            protected boolean shouldFetch(@Nullable List<StickerSet> data) {
                // A missing or empty cache always causes a fetch.
                if (data == null || data.isEmpty()) {
                    return true;
                }
                final Date currentDate = new Date();
                for (StickerSet stickerSet: data) {
                    final Date date = stickerSet.getDate();
                    // One undated or expired set is enough to refetch every set. For example, a
                    // set stamped an hour ago forces a fetch even when the others are still valid.
                    if (date == null || date.before(currentDate)) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            protected Stickers processResponse(CommandResponse<Stickers> response) {
                // Each set is stamped with now plus the reply's expires value in seconds. For
                // example, expires 3600 gives a date one hour ahead, so shouldFetch returns false
                // for that hour.
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.SECOND, response.getExpires());
                Stickers item = response.getItem();
                for (StickerSet stickerSet : item.getSets()) {
                    stickerSet.setDate(calendar.getTime());
                }
                return item;
            }

            @Override
            protected void saveCallResult(@NonNull Stickers item) {

                // The delete and the insert share one transaction, so the table is never seen
                // empty between them.
                database.runInTransaction(() -> {
                    database.getStickersDao().deleteAll();
                    database.getStickersDao().insertAll(item.getSets());
                });

            }

            @NonNull
            @Override
            protected LiveData<CommandResponse<Stickers>> createCall() {
                return service.getStickers();
            }

            @Override
            protected LiveData<List<StickerSet>> loadFromDb() {
                return database.getStickersDao().loadAll();
            }

        }.getAsLiveData();
    }

    public Flowable<Bonus> observeBonus() {
        // Each table emission maps to its first row, or to Bonus.EMPTY when the table is empty,
        // because a Flowable cannot emit null. The table is therefore treated as holding at most
        // one bonus.
        return database
                .getBonusDao()
                .getAll()
                .map(list -> !list.isEmpty() ? list.get(0) : Bonus.EMPTY);
    }

    /**
     * Returns the same stream as observeBonus.
     */
    public Flowable<Bonus> getBonus() {
        return observeBonus();
    }

    public boolean matchesFilters(FilterSet bonusFilter) {
        // The bonus matches when no filters have been loaded or when the bonus has no filter. An
        // empty filters list makes the loop below do nothing, so the result is false.
        if (filters == null || bonusFilter == null) {
            return true;
        }

        for (FilterSet filter : filters) {
            // A match against any one configured filter is enough.
            if (bonusFilter.matches(filter)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs only while shouldShowBonus is set and the remote flag is on. It fetches configuration
     * once per distinct bonus, stores the filters and the active contest, then clears the flag so
     * later emissions are dropped until removeBonus sets it again. A failed or empty reply is
     * skipped, so the stream keeps watching the table.
     */
    public Flowable<Bonus> loadBonus() {
        // The flag filter runs before distinctUntilChanged, so bonuses emitted while the gate is
        // closed never reach the distinct check. That check, which uses Bonus.equals, compares
        // only against the last bonus that passed the gate.
        return observeBonus()
                .filter((Predicate<Bonus>) showDialog -> shouldShowBonus)
                .distinctUntilChanged()
                .filter((Predicate<Bonus>) item -> remoteConfig.getBoolean("bonus_dialog_is_show"))
                .flatMapMaybe(item -> service.getConfiguration().toMaybe().onErrorComplete())
                .filter((Predicate<CommandResponse<UtilConfiguration>>) commandResponse -> commandResponse.getItem() != null)
                .doOnNext((Consumer<CommandResponse<UtilConfiguration>>) commandResponse -> {
                    UtilConfiguration utilConfiguration = commandResponse.getItem();
                    filters = utilConfiguration.getBonusFilters();
                    List<Menu> menuList = utilConfiguration.getMenu();
                    if (menuList != null && menuList.size() > 0) {
                        // Only the first menu entry is used. A URL whose path is /abc has one
                        // segment and stores abc as the active contest, while paths with zero
                        // segments or several segments store nothing.
                        String menuPathStr = menuList.get(0).getUrl();
                        Uri menuUri = Uri.parse(menuPathStr);
                        List<String> segments = menuUri.getPathSegments();
                        if (segments.size() == 1) {
                            AppPreferences.getInstance().setActiveContest(segments.get(0));
                        }
                    }
                    // The gate closes before the popup check below, so it stays closed even when
                    // the reply's bonus has no popup to show.
                    shouldShowBonus = false;
                })
                .map(commandResponse -> commandResponse.getItem().getBonus())
                .filter((Predicate<BonusApi>) bonus -> bonus != null && ObjectsCompat.equals(bonus.getShowPopup(), true))
                .map(BonusApi::toBonus);
    }

    public Disposable saveBonus(Bonus bonus) {
        // Single.just(0) only carries the insert onto the IO scheduler. The returned Disposable
        // lets the caller cancel the insert before it runs.
        return Single
                .just(0)
                .doOnSuccess((Consumer<Integer>) t -> database.getBonusDao().insert(bonus))
                .subscribeOn(schedulers.getIoScheduler())
                .subscribe();
    }

    /**
     * The emitter never signals, so this Single never completes. The flag is reset at once, before
     * the delete has run. The table holds only the current bonus, so it is cleared whatever the id.
     */
    public void removeBonus(String bonusId) {
        Single.create((SingleEmitter<Object> emitter)
            -> database.getBonusDao().deleteAll())
            .subscribeOn(schedulers.getIoScheduler())
            .subscribe();
        shouldShowBonus = true;
    }

    public Disposable refreshBonus() {
        // Filters are updated in doOnSuccess before the subscriber stores the bonus, and both run
        // off the main thread. A reply without a bonus leaves the table unchanged, and errors go
        // to LogUtils.
        return service.getConfiguration()
            .subscribeOn(schedulers.getIoScheduler())
            .doOnSuccess((Consumer<CommandResponse<UtilConfiguration>>) commandResponse -> {
                if (commandResponse.getItem() != null) {
                    filters = commandResponse.getItem().getBonusFilters();
                }
            })
            .subscribe(
                commandResponse -> {
                    UtilConfiguration utilConfiguration = commandResponse.getItem();
                    if (utilConfiguration != null) {
                        BonusApi bonus = utilConfiguration.getBonus();
                        if (bonus != null) {
                            database.getBonusDao().insert(bonus.toBonus());
                        }
                    }
                },
                LogUtils::logException
            );
    }

    public void sendPing() {
        // The call is enqueued and both its response and its failure are ignored.
        service
            .hidePayBonusPopup()
            .enqueue(new Callback<EmptyResponse>() {
                @Override
                public void onResponse(Call<EmptyResponse> call, Response<EmptyResponse> response) {
                }

                @Override
                public void onFailure(Call<EmptyResponse> call, Throwable t) {
                }

            });
    }


    public void clearBonus() {
        // Clears the bonus table as removeBonus does but leaves shouldShowBonus unchanged, so
        // loadBonus stays gated if the gate was closed.
        Single.create((SingleEmitter<Object> emitter) -> database.getBonusDao().deleteAll())
            .subscribeOn(schedulers.getIoScheduler())
            .subscribe();
    }

}
