/*
 * PagingRequestHelper: the paging sample's helper, never published as a library, written here from
 * what the boundary callbacks use. It runs at most one request of each type (initial, before,
 * after) at a time, keeps the last failed request of each type for retryAllFailed, and tells its
 * listeners the status of all types after every change.
 */
package androidx.paging;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public class PagingRequestHelper {

    public enum RequestType {
        INITIAL,
        BEFORE,
        AFTER
    }

    public enum Status {
        RUNNING,
        SUCCESS,
        FAILED
    }

    /**
     * A request; it reports its end through the callback it is given, from any thread.
     */
    public interface Request {
        void run(Callback callback);

        final class Callback {
            private final AtomicBoolean called = new AtomicBoolean();
            private final PagingRequestHelper helper;
            private final RequestType type;
            private final Request request;

            Callback(PagingRequestHelper helper, RequestType type, Request request) {
                this.helper = helper;
                this.type = type;
                this.request = request;
            }

            public void recordSuccess() {
                if (!called.compareAndSet(false, true)) {
                    throw new IllegalStateException("already called recordSuccess or recordFailure");
                }
                helper.recordResult(type, request, null);
            }

            public void recordFailure(@NonNull Throwable throwable) {
                if (!called.compareAndSet(false, true)) {
                    throw new IllegalStateException("already called recordSuccess or recordFailure");
                }
                helper.recordResult(type, request, throwable);
            }
        }
    }

    public interface Listener {
        void onStatusChange(@NonNull StatusReport report);
    }

    /**
     * The status of each request type and the error of the last failed one.
     */
    public static final class StatusReport {
        private final Status[] statuses;
        private final Throwable[] errors;

        StatusReport(Status[] statuses, Throwable[] errors) {
            this.statuses = statuses;
            this.errors = errors;
        }

        @Nullable
        public Throwable getErrorFor(@NonNull RequestType type) {
            return errors[type.ordinal()];
        }

        public boolean hasRunning() {
            for (Status status : statuses) {
                if (status == Status.RUNNING) {
                    return true;
                }
            }
            return false;
        }

        public boolean hasError() {
            for (Status status : statuses) {
                if (status == Status.FAILED) {
                    return true;
                }
            }
            return false;
        }
    }

    private final Object lock = new Object();
    private final Executor retryService;
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    // guarded by lock, one slot for each RequestType
    private final Request[] running = new Request[RequestType.values().length];
    private final Request[] failed = new Request[RequestType.values().length];
    private final Status[] statuses = new Status[RequestType.values().length];
    private final Throwable[] errors = new Throwable[RequestType.values().length];

    /**
     * @param retryService the executor that runs the failed requests again
     */
    public PagingRequestHelper(@NonNull Executor retryService) {
        this.retryService = retryService;
        for (int i = 0; i < statuses.length; i++) {
            statuses[i] = Status.SUCCESS;
        }
    }

    public boolean addListener(@NonNull Listener listener) {
        return listeners.add(listener);
    }

    /**
     * Runs the request on the calling thread unless a request of the same type is running.
     *
     * @return true if the request was run
     */
    public boolean runIfNotRunning(@NonNull RequestType type, @NonNull Request request) {
        StatusReport report;
        synchronized (lock) {
            int i = type.ordinal();
            if (running[i] != null) {
                return false;
            }
            running[i] = request;
            failed[i] = null;
            statuses[i] = Status.RUNNING;
            errors[i] = null;
            report = reportLocked();
        }
        dispatch(report);
        request.run(new Request.Callback(this, type, request));
        return true;
    }

    /**
     * Runs the last failed request of each type again on the retry executor.
     *
     * @return true if there was a failed request to run
     */
    public boolean retryAllFailed() {
        final List<RequestType> types = new ArrayList<>();
        final List<Request> requests = new ArrayList<>();
        synchronized (lock) {
            for (RequestType type : RequestType.values()) {
                Request request = failed[type.ordinal()];
                if (request != null) {
                    failed[type.ordinal()] = null;
                    types.add(type);
                    requests.add(request);
                }
            }
        }
        for (int i = 0; i < types.size(); i++) {
            final RequestType type = types.get(i);
            final Request request = requests.get(i);
            retryService.execute(() -> runIfNotRunning(type, request));
        }
        return !types.isEmpty();
    }

    private void recordResult(RequestType type, Request request, @Nullable Throwable error) {
        StatusReport report;
        synchronized (lock) {
            int i = type.ordinal();
            running[i] = null;
            errors[i] = error;
            if (error == null) {
                failed[i] = null;
                statuses[i] = Status.SUCCESS;
            } else {
                failed[i] = request;
                statuses[i] = Status.FAILED;
            }
            report = reportLocked();
        }
        dispatch(report);
    }

    private StatusReport reportLocked() {
        return new StatusReport(statuses.clone(), errors.clone());
    }

    private void dispatch(StatusReport report) {
        for (Listener listener : listeners) {
            listener.onStatusChange(report);
        }
    }
}
