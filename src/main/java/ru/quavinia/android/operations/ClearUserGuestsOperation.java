/*
 * Names the "guests-clean" method under "guests"; no getJsonBody override is defined here.
 */
package ru.quavinia.android.operations;

public class ClearUserGuestsOperation extends SingleOperation {

    public ClearUserGuestsOperation() {
        super("guests");
    }

    @Override
    public String getApiMethod() {
        return "guests-clean";
    }
}
