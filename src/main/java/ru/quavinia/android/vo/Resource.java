/*
 * Wrapper with final fields that pairs loaded data with a load status, an optional message, an
 * optional HTTP code and an error code. The constructor is private, so instances come only from
 * the static factories. success and loading carry no message or HTTP code. errorWithCode carries
 * an HTTP code, and errorWithMessage carries a text message. of takes any status along with a
 * message.
 */
package ru.quavinia.android.vo;

public class Resource<T> {

	public final Status status;
    @SuppressWarnings("NullableProblems")
    public final T data;
	public final String message;
	public final Integer httpCode;
	/**
	 * Primitive; it is 0 whenever the factory takes no error code, which holds for success,
	 * loading and of.
	 */
	public final int errorCode;

	private Resource(Status status, T data, String message, Integer httpCode, int errorCode) {
		this.status = status;
		this.data = data;
		this.message = message;
		this.httpCode = httpCode;
		this.errorCode = errorCode;
	}

	public static <T> Resource<T> errorWithCode(Integer httpCode, T data, int errorCode) {
		return new Resource<>(Status.ERROR, data, null, httpCode, errorCode);
	}

	public static <T> Resource<T> loading(T data) {
		return new Resource<>(Status.LOADING, data, null, null, 0);
	}

    public static <T> Resource<T> errorWithMessage(String message, T data, int errorCode) {
		return new Resource<>(Status.ERROR, data, message, null, errorCode);
    }

	public static <T> Resource<T> of(Status status, T data, String message) {
		return new Resource<>(status, data, message, null, 0);
	}
	public static <T> Resource<T> success(T data) {
		return new Resource<>(Status.SUCCESS, data, null, null, 0);
	}

	public enum Status { SUCCESS, ERROR, LOADING }

}
