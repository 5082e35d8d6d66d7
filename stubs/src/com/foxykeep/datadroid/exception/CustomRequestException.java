/*
 * Stand-in for the unpublished DataDroid library, written from the app's calls.
 */
package com.foxykeep.datadroid.exception;

/**
 * Base of the app's own request errors; the service turns it into a custom error bundle through
 * RequestService.onCustomRequestException.
 */
public class CustomRequestException extends Exception {

    public CustomRequestException() {
        super();
    }

    public CustomRequestException(String detailMessage) {
        super(detailMessage);
    }

    public CustomRequestException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public CustomRequestException(Throwable throwable) {
        super(throwable);
    }
}
