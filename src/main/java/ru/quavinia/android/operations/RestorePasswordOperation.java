/*
 * Starts password recovery through password-restore under the login operation, sending only the
 * email_or_login value from the request; the response bundle stays empty.
 */
package ru.quavinia.android.operations;

import org.json.JSONException;
import org.json.JSONObject;

public class RestorePasswordOperation extends SingleOperation {


    public RestorePasswordOperation() {
        super("login");
    }



    @Override
    public String getApiMethod() {
        return "password-restore";
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            JSONObject json = new JSONObject();
            json.put("email_or_login", getRequest().getString("email_or_login"));
            return json;
        } catch (JSONException e) {
            return null;
        }

    }

}
