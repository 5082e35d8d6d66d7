/*
 * Calls resend-registration-email under the registration operation with no body fields of its own;
 * the response bundle stays empty.
 */
package ru.quavinia.android.operations;

public class ResendRegistrationEmailOperation extends SingleOperation {

    public ResendRegistrationEmailOperation() {
        super("registration");

    }

    @Override
    public String getApiMethod() {
        return "resend-registration-email";
    }

}
