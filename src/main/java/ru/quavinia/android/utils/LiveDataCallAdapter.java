/*
 * Wraps a Retrofit Call in a LiveData that starts the request the first time an observer becomes
 * active and publishes a single result. LiveDataCallAdapterFactory creates it with the response
 * type that Retrofit should convert the body to.
 */
package ru.quavinia.android.utils;

import android.util.Log;

import androidx.lifecycle.LiveData;

import java.lang.reflect.Type;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.CallAdapter;
import retrofit2.Response;

import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.ErrorApi;

/**
 * A Retrofit adapter that converts the Call into a LiveData of [CommandResponse].
 */
class LiveDataCallAdapter<R> implements CallAdapter<R, LiveData<R>> {
    /**
     * The parameterized CommandResponse or Response type checked by the factory, handed back to
     * Retrofit as the body type.
     */
    private Type responseType;

    public LiveDataCallAdapter(Type responseType) {
        this.responseType = responseType;
        Log.d("LiveDataCallAdapter", "constructor " + responseType);
    }

    @Override
    public Type responseType() {
        return responseType;
    }

    @Override
    public LiveData<R> adapt(final Call<R> call) {
        return new LiveData<R>() {
            // Each LiveData has its own flag, so later reactivations keep the published value
            // instead of running the call again.
            private AtomicBoolean started = new AtomicBoolean(false);

            @Override
            protected void onActive() {
                super.onActive();
                if (started.compareAndSet(false, true)) {// enqueue the call only once
                    // postValue may be called from any thread. On a non-2xx response body() is
                    // null, so observers receive null, while network and conversion errors go to
                    // onFailure instead.
                    call.enqueue(new Callback<R>() {
                        @Override
                        public void onResponse(Call<R> call, Response<R> response) {
                            // publish the response body
                            postValue(response.body());
                        }
                        // if an error occured
                        @Override
                        public void onFailure(Call<R> call, Throwable throwable) {
                            // create an error
                            ErrorApi error =  new ErrorApi(null,-1);
                            // create CommandResponse and return error as its body
                            postValue((R) CommandResponse.create(null, null, error));
                            // Observers see a failure only through the CommandResponse whose error
                            // part is set; the throwable itself is just printed.
                            throwable.printStackTrace();
                        }
                    });
                }
            }
        };
    }
}
