/*
 * Produces a new sent-sympathy data source on each create() call and posts it to LiveData.
 * Observers of getSourceLiveData then hold the current source and can invalidate it to force a
 * refresh.
 */
package ru.quavinia.android.repository.paging;

import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;

import java.util.concurrent.Executor;

import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.vo.SympathySent;

public class SentSympathyDataSourceFactory extends DataSource.Factory<String, SympathySent> {

    private final MyLoveService service;

    private final MutableLiveData<SentSympathyDataSource> sourceLiveData;

    private final Executor executor;

    public SentSympathyDataSourceFactory(MyLoveService service, Executor executor) {
        this.service = service;
        this.executor = executor;

        this.sourceLiveData = new MutableLiveData<>();
    }

    @Override
    public DataSource<String, SympathySent> create() {

        SentSympathyDataSource source = new SentSympathyDataSource(service, executor);

        // postValue is used because create() may run off the main thread; delivery happens later
        // on the main thread, and only the latest of several quick posts arrives.
        sourceLiveData.postValue(source);

        return source;
    }

    /**
     * Returns the live holder itself, not a copy.
     */
    public MutableLiveData<SentSympathyDataSource> getSourceLiveData() {
        return sourceLiveData;
    }
}
