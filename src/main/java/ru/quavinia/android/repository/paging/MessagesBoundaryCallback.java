/*
 * Loads one dialog's chat messages from the API into the database for a Paging list that can grow
 * at both ends. The initial, front and end loads call getChatMessages with time bounds taken from
 * the edge messages. The reachedStart and reachedEnd flags stop further loads at an end once the
 * server reports its history is exhausted. Each reply also publishes its incompatible-reason and
 * filter strings through cursors, but only when they change. refresh deletes the dialog's stored
 * messages, stores the unbounded reply and sets the flags from it.
 */
package ru.quavinia.android.repository.paging;

import android.util.Pair;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.core.util.ObjectsCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.PagedList;
import androidx.paging.PagingRequestHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.AppExecutors;
import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.api.vo.Messages;
import ru.quavinia.android.database.MyLoveDatabase;
import ru.quavinia.android.repository.NetworkState;
import ru.quavinia.android.utils.PagingRequestHelperExt;
import ru.quavinia.android.vo.Message;
import ru.quavinia.android.vo.ServerTime;

public class MessagesBoundaryCallback extends PagedList.BoundaryCallback<Message> {

    private final String dialogId;

    private final MyLoveService service;
    private final MyLoveDatabase database;
    private final AppExecutors executors;
    private final PagingRequestHelperExt requestHelper;
    private final LiveData<NetworkState> networkState;
    /**
     * Holds the pair from the latest reply: first is the incompatible reason and second is the
     * filter.
     */
    private MutableLiveData<Pair<String, String>> cursors = new MutableLiveData<>();
    /**
     * refresh sets both flags to true before its request, so while it is in flight all three
     * boundary callbacks return at once.
     */
    private boolean reachedStart = false;
    private boolean reachedEnd = false;

    public MessagesBoundaryCallback(
            String dialogId,
            MyLoveService service,
            MyLoveDatabase database,
            AppExecutors executors
    ) {
        this.dialogId = dialogId;
        this.service = service;
        this.database = database;
        this.executors = executors;
        this.requestHelper = new PagingRequestHelperExt(executors.networkIO());
        this.networkState = requestHelper.getNetworkState();
    }

    @Override
    public void onZeroItemsLoaded() {
        // When both flags are true, the whole dialog has been loaded or a refresh is running.
        if (reachedStart && reachedEnd) {
            return;
        }
        requestHelper.runIfNotRunning(PagingRequestHelper.RequestType.INITIAL, (callback) ->
                loadMessages(dialogId, null, null, callback));
    }

    @Override
    public void onItemAtFrontLoaded(@NonNull Message itemAtFront) {
        if (reachedStart)  {
            return;
        }
        requestHelper.runIfNotRunning(PagingRequestHelper.RequestType.BEFORE, (callback) ->
                loadMessages(dialogId, itemAtFront, null, callback)
        );
    }

    @Override
    public void onItemAtEndLoaded(@NonNull Message itemAtEnd) {
        if (reachedEnd) {
            return;
        }
        requestHelper.runIfNotRunning(PagingRequestHelper.RequestType.AFTER, (callback) ->
                loadMessages(dialogId, null, itemAtEnd, callback)
        );
    }

    private void loadMessages(
            final String dialogId,
            final Message tmsBeginMessage,
            Message tmsEndMessage,
            PagingRequestHelper.Request.Callback requestCallback
    ) {

        ServerTime tmsBegin = null;

        if (tmsBeginMessage != null) {
            // The begin bound is one millisecond after the front message's send time, so a send
            // time of t ms becomes t+1.
            Calendar dat = Calendar.getInstance();
            dat.setTime(tmsBeginMessage.getTmsSend());
            dat.add(Calendar.MILLISECOND, 1);
            tmsBegin = new ServerTime(dat.getTime());
        }

        ServerTime tmsEnd = null;

        if (tmsEndMessage != null) {
            // The end bound is the end message's own send time, with no offset.
            tmsEnd = new ServerTime(tmsEndMessage.getTmsSend());
        }

        // The end bound is passed before the begin bound.
        service.getChatMessages(dialogId, tmsEnd, tmsBegin, null).enqueue(new Callback<CommandResponse<Messages>>() {

            @Override
            public void onResponse(Call<CommandResponse<Messages>> call, Response<CommandResponse<Messages>> response) {
                if (response.isSuccessful()) {
                    // A missing body gives an empty list, and the load is still recorded as a
                    // success.
                    List<Message> list = toMessageList(response.body() != null ? response.body().getItem() : null, dialogId);
                    // Save the messages into the local database.
                    executors.diskIO().execute(() -> {
                        database.getMessagesDao().insertAll(list);
                        // Success is recorded on the disk thread, after the insert.
                        requestCallback.recordSuccess();
                    });

                    // The flags and cursors are updated here on the callback thread, while the
                    // insert runs separately on the disk executor.
                    if (response.body() != null && response.body().getItem() != null) {
                        Messages messages = response.body().getItem();
                        // The bound that was sent decides which flag the reply's end-of-history
                        // value sets. For the initial load, an empty reply sets both flags, so
                        // onZeroItemsLoaded stops requesting.
                        if (tmsBeginMessage != null) {
                            reachedStart = messages.isEofHistory();
                        } else if (tmsEndMessage != null) {
                            reachedEnd = messages.isEofHistory();
                        } else {
                            reachedStart = true;
                            reachedEnd = messages.getMessages() == null || messages.getMessages().isEmpty();
                        }

                        // Comparing with the current pair keeps observers from getting the same
                        // values again.
                        Pair<String, String> pair = cursors.getValue();
                        if (pair == null
                                || !ObjectsCompat.equals(pair.first, messages.getIncompatibleReason())
                                || !ObjectsCompat.equals(pair.second, messages.getFilter())) {

                            // setValue relies on Retrofit calling onResponse on the main thread.
                            cursors.setValue(Pair.create(
                                    messages.getIncompatibleReason(),
                                    messages.getFilter()
                            ));
                        }
                    }

                } else {
                    requestCallback.recordFailure(new Throwable());
                }
            }

            @Override
            public void onFailure(Call<CommandResponse<Messages>> call, Throwable t) {
                requestCallback.recordFailure(t);
            }
        });
    }

    private static List<Message> toMessageList(Messages messages, String label) {
        if (messages == null || messages.getMessages() == null) {
            return Collections.emptyList();
        }
        // The messages arrive as a map, so the list takes the map's iteration order.
        List<Message> list = new ArrayList<>(messages.getMessages().values());
        for (Message message : list) {
            // Each message is labelled with the dialog id so that it can be found by that id
            // later.
            message.setLabel(label);
        }
        return list;
    }

    @MainThread
    public LiveData<NetworkState> refresh(final String dialogId) {
        reachedStart = true;
        reachedEnd = true;
        MutableLiveData<NetworkState> liveData = new MutableLiveData<>();
        liveData.setValue(NetworkState.RUNNING);
        service.getChatMessages(dialogId, null, null, null).enqueue(new Callback<CommandResponse<Messages>>() {

            @Override
            public void onResponse(Call<CommandResponse<Messages>> call, Response<CommandResponse<Messages>> response) {
                if (response.isSuccessful()) {
                    List<Message> items = toMessageList(response.body() != null ? response.body().getItem() : null, dialogId);
                    // This step also runs when the body is missing. It then deletes the dialog's
                    // messages, inserts nothing and still posts SUCCESS.
                    executors.diskIO().execute(() -> {
                        database.getMessagesDao().deleteByContact(dialogId);
                        database.getMessagesDao().insertAll(items);
                        liveData.postValue(NetworkState.SUCCESS);
                    });
                    if (response.body() != null && response.body().getItem() != null) {
                        // After a refresh the start counts as reached, and the end follows the
                        // reply's end-of-history value.
                        reachedStart = true;
                        Messages messages = response.body().getItem();
                        reachedEnd = messages.isEofHistory();

                        Pair<String, String> pair = cursors.getValue();
                        if (pair == null
                                || !ObjectsCompat.equals(pair.first, messages.getIncompatibleReason())
                                || !ObjectsCompat.equals(pair.second, messages.getFilter())) {

                            cursors.setValue(Pair.create(
                                    messages.getIncompatibleReason(),
                                    messages.getFilter()
                            ));
                        }
                    } else {
                        // Without an item, both flags are cleared so that boundary loads can run
                        // again.
                        reachedStart = false;
                        reachedEnd = false;
                    }
                } else {
                    // On a failed status or a network failure, the flags are cleared so that
                    // paging loads are not blocked.
                    reachedStart = false;
                    reachedEnd = false;
                    liveData.postValue(NetworkState.failed(null));
                }
            }

            @Override
            public void onFailure(Call<CommandResponse<Messages>> call, Throwable t) {
                reachedStart = false;
                reachedEnd = false;
                liveData.setValue(NetworkState.failed(t.getMessage()));
            }
        });
        return liveData;
    }

    public PagingRequestHelperExt getRequestHelper() {
        return requestHelper;
    }

    public LiveData<Pair<String, String>> getCursors() {
        return cursors;
    }

    public LiveData<NetworkState> getNetworkState() {
        return networkState;
    }

}
