/*
 * Response whose error data is untyped, with aliases for its fields. create fills result, expire
 * and error directly, so responses can be built without Gson. getItem and getData both return
 * result, and getExpires and getTtl both return expire.
 */
package ru.quavinia.android.api;

//response for my_love api command. Can get result or error
public class CommandResponse<T> extends Response<T, Object> {

    public static <T> CommandResponse<T> create(T result, Integer expire, ErrorApi error) {
        CommandResponse<T> commandResponse = new CommandResponse<>();
        commandResponse.result = result;
        commandResponse.expire = expire;
        commandResponse.error = error;
        return commandResponse;
    }

    public T getItem() {
        return result;
    }

    public T getData() {
        return result;
    }

    public Integer getExpires() {
        return expire;
    }

    public Integer getTtl() {
        return expire;
    }
}
