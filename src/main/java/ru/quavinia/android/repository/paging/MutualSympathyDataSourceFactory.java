/*
 * Builds a new mutual-sympathy data source each time the paging library asks for one. It also
 * publishes that source through LiveData, so observers can reach the newest instance, for example
 * to invalidate it.
 */
package ru.quavinia.android.repository.paging;

import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;

import java.util.concurrent.Executor;

import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.vo.SympathyMutual;

public class MutualSympathyDataSourceFactory extends DataSource.Factory<String, SympathyMutual> {

    private final MyLoveService service;

    private MutableLiveData<MutualSympathyDataSource> sourceLiveData;

    private final Executor executor;

    public MutualSympathyDataSourceFactory(MyLoveService service, Executor executor) {
        this.service = service;
        this.executor = executor;

        this.sourceLiveData = new MutableLiveData<>();
    }

    @Override
    public DataSource<String, SympathyMutual> create() {

        MutualSympathyDataSource source = new MutualSympathyDataSource(service, executor);

        // postValue works from any thread, which matters because create() may run off the main
        // thread; if several sources are posted before dispatch, observers see only the latest.
        sourceLiveData.postValue(source);

        return source;

    }

    /**
     * Returns the live holder itself, not a copy, so anyone holding it can also post values into
     * it.
     */
    public MutableLiveData<MutualSympathyDataSource> getSourceLiveData() {
        return sourceLiveData;
    }
}
