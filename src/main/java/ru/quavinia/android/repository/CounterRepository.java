/*
 * Wraps the counter DAO. Reads come back as the DAO's Flowable stream, and writes are pushed to a
 * background scheduler.
 */
package ru.quavinia.android.repository;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import ru.quavinia.android.database.CounterDao;
import ru.quavinia.android.vo.Counter;

@Deprecated
public class CounterRepository {

    // region Members

    private CounterDao dao;

    // endregion

    // region Constructors

    public CounterRepository(CounterDao dao) {
        this.dao = dao;
    }

    // endregion

    // region Public API
    public Flowable<List<Counter>> getCounters() {
        // The DAO's stream is returned as is, so subscribers receive updates whenever the stored
        // counters change.
        return dao.getAll();
    }

    public void saveCounter(Counter counter) {
        // The insert runs on the IO scheduler, so this method returns before the row is written.
        Single.just(counter)
                .subscribeOn(Schedulers.io())
                .subscribe(counter2 -> dao.insert(counter2));
    }

    // endregion
}
