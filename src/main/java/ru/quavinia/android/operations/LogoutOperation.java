/*
 * Declares only the "login" operation and the "logout" API method; body building and result
 * parsing are left to SingleOperation.
 */
package ru.quavinia.android.operations;

public class LogoutOperation extends SingleOperation {

    public LogoutOperation() {
        super("login");
    }

    @Override
    public String getApiMethod() {
        return "logout";
    }
}
