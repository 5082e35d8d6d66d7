/*
 * Describes a paged request's state. RUNNING and SUCCESS are shared instances without a message,
 * while failed() builds a new FAILED state carrying its message.
 */
package ru.quavinia.android.repository;

public class NetworkState {

    public enum Status {
        RUNNING,
        SUCCESS,
        FAILED
    }

    public static final NetworkState RUNNING = new NetworkState(Status.RUNNING, null);
    public static final NetworkState SUCCESS = new NetworkState(Status.SUCCESS, null);

    private final Status status;

    private final String message;

    public NetworkState(Status status, String message) {
        this.status = status;
        this.message = message;
    }

    public static NetworkState failed(String message) {
        return new NetworkState(Status.FAILED, message);
    }

    public Status getStatus() {
        return status;
    }

}
