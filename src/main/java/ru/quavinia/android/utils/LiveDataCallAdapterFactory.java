package ru.quavinia.android.utils;

import androidx.lifecycle.LiveData;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;

import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.Response;

/**
 * Class responsible for adapting the retrofit Call to a LiveData
 */
public class LiveDataCallAdapterFactory extends CallAdapter.Factory {
    /**
     * Creates an instance of LiveDataCallAdapterFactory
     * @return a new factory
     */
    public static CallAdapter.Factory create() {
        return new LiveDataCallAdapterFactory();
    }

    /**
     * Returning null tells Retrofit to try the next factory for non-LiveData return types.
     */
    @Override
    public CallAdapter<?, ?> get(Type type, Annotation[] annotations, Retrofit retrofit) {
        //check first that the return type is `LiveData`
        if (getRawType(type) != LiveData.class) {
            return null;
        }
        //the response type is CommandResponse or Response and should be parameterized
        Type observableType = getParameterUpperBound(0, (ParameterizedType) type);
        Class<?> rawObservableType = getRawType(observableType);

        if (rawObservableType != CommandResponse.class && rawObservableType != Response.class) {
            throw new IllegalArgumentException("type must be a resource");
        }
        if (!(observableType instanceof ParameterizedType)) {
            throw new IllegalArgumentException("resource must be parameterized");
        }
        // The adapter is created with CommandResponse<R> as its declared call type. A
        // Response-typed method passes this check too.
        return new LiveDataCallAdapter<Type>(observableType);
    }
}
