/*
 * Declares inserting a counter, streaming all counters as a Flowable, and deleting them all.
 */
package ru.quavinia.android.database;

import io.reactivex.Flowable;

import java.util.List;

import ru.quavinia.android.vo.Counter;

public interface CounterDao {

    void insert(Counter newsCounter);

    Flowable<List<Counter>> getAll();

    void deleteAll();

}
