/*
 * LiveData observer that routes each Resource to one of three optional handlers by its status:
 * loading, success or error. Handlers are attached with chained setters and can be replaced at any
 * time, since onChanged reads the field on every call. A null resource, a status for which no
 * handler is set, or a status outside these three does nothing.
 */
package ru.quavinia.android.ui.common;

import androidx.lifecycle.Observer;

import ru.quavinia.android.vo.Resource;

public class ResourceObserver<T> implements Observer<Resource<T>> {

    private Proc<Resource<T>> loadingHandler;

    private Proc<Resource<T>> successHandler;

    private Proc<Resource<T>> errorHandler;

    public ResourceObserver<T> setErrorHandler(Proc<Resource<T>> errorHandler) {
        this.errorHandler = errorHandler;
        return this;
    }

    @Override
    public void onChanged(Resource<T> resource) {
        if (resource != null) {
            Proc<Resource<T>> proc;
            // The handler is picked first and called once after the switch, so each change runs at
            // most one handler.
            switch (resource.status) {
                case LOADING:
                    proc = loadingHandler;
                    break;
                case SUCCESS:
                    proc = successHandler;
                    break;
                case ERROR:
                    proc = errorHandler;
                    break;
                default:
                    return;
            }
            if (proc != null) {
                proc.handle(resource);
            }
        }
    }

    public ResourceObserver<T> setLoadingHandler(Proc<Resource<T>> loadingHandler) {
        this.loadingHandler = loadingHandler;
        return this;
    }

    public ResourceObserver<T> setSuccessHandler(Proc<Resource<T>> successHandler) {
        this.successHandler = successHandler;
        return this;
    }

    /**
     * Single-method callback, so handlers can be given as lambdas or method references.
     */
    public interface Proc<R> {
        void handle(R resource);
    }

}
