/*
 * Stand-in for the unpublished DataDroid library, written from the app's calls.
 */
package com.foxykeep.datadroid.exception;

/**
 * Thrown by an operation when the data it received cannot be used.
 */
public class DataException extends Exception {

    public DataException() {
        super();
    }

    public DataException(String detailMessage) {
        super(detailMessage);
    }

    public DataException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public DataException(Throwable throwable) {
        super(throwable);
    }
}
