/*
 * Stand-in for the unpublished DataDroid library, written from the app's calls.
 */
package com.foxykeep.datadroid.exception;

/**
 * Thrown when the server cannot be reached or answers with an error status.
 */
public class ConnectionException extends Exception {

    private int mStatusCode = -1;

    public ConnectionException() {
        super();
    }

    public ConnectionException(String detailMessage) {
        super(detailMessage);
    }

    public ConnectionException(String detailMessage, int statusCode) {
        super(detailMessage);
        mStatusCode = statusCode;
    }

    public ConnectionException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ConnectionException(Throwable throwable) {
        super(throwable);
    }

    /**
     * @return The HTTP status code of the failed call, or -1 when there was no answer.
     */
    public int getStatusCode() {
        return mStatusCode;
    }
}
