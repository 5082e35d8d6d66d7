/*
 * Creates a fresh received-sympathy data source whenever the paging library needs one and posts it
 * to LiveData. Observers can then reach the current source, for example to invalidate it and
 * trigger a reload.
 */
package ru.quavinia.android.repository.paging;

import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;

import java.util.concurrent.Executor;

import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.vo.SympathyReceive;

public class ReceiveSympathyDataSourceFactory extends DataSource.Factory<String, SympathyReceive> {

    private final MyLoveService service;

    private MutableLiveData<ReceiveSympathyDataSource> sourceLiveData;

    private final Executor executor;

    public ReceiveSympathyDataSourceFactory(MyLoveService service, Executor executor) {
        this.service = service;
        this.executor = executor;

        sourceLiveData = new MutableLiveData<>();
    }

    @Override
    public DataSource<String, SympathyReceive> create() {

        ReceiveSympathyDataSource source = new ReceiveSympathyDataSource(service, executor);

        // postValue is safe to call off the main thread; observers get the value later on the main
        // thread, and only the last of several quick posts arrives.
        sourceLiveData.postValue(source);

        return source;
    }

    /**
     * Returns the live holder itself, not a copy, so callers can both observe it and post to it.
     */
    public MutableLiveData<ReceiveSympathyDataSource> getSourceLiveData() {
        return sourceLiveData;
    }
}
