/*
 * Names the "map-del-me" method under "user/profile"; no getJsonBody override is defined here.
 */
package ru.quavinia.android.operations;

public class DeleteFromMapOperation extends SingleOperation {

    public DeleteFromMapOperation() {
        super("user/profile");
    }

    @Override
    public String getApiMethod() {
        return "map-del-me";
    }
}
