package ru.quavinia.android.api;

//response for my_love api command without result data. Only error is read
public class EmptyResponse extends CommandResponse<Object> {
}
