package ru.quavinia.android.exceptions;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONArray;

/**
 * Error of an API command: the "error" object of the answer ("code", "message", "data"), or a
 * client-side failure (code 0) while reading the answer.
 */
public class APIException extends CustomRequestException {

    private final int errorCode;
    private final String errorMessage;
    private final Object errorData;

    public APIException(int errorCode, String errorMessage) {
        this(errorCode, errorMessage, null);
    }

    /**
     * @param errorData the "data" value of the error (JSONObject of field errors, JSONArray or null)
     */
    public APIException(int errorCode, String errorMessage, Object errorData) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorData = errorData;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * @return the error data when it is a list, else null
     */
    public JSONArray getErrors() {
        return errorData instanceof JSONArray ? (JSONArray) errorData : null;
    }

    /**
     * @return the error data as sent (JSONObject, JSONArray) or null
     */
    public Object getErrorData() {
        return errorData;
    }
}
