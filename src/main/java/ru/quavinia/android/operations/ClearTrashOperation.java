/*
 * Names the "clear-trash" method under "messages/contact-list"; no getJsonBody override is defined
 * here.
 */
package ru.quavinia.android.operations;

public class ClearTrashOperation extends SingleOperation {

    public ClearTrashOperation() {
        super("messages/contact-list");
    }

    @Override
    public String getApiMethod() {
        return "clear-trash";
    }
}
