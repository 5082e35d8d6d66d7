/*
 * Logs in with an auth key. getJsonBody sends the request's auth_key and back_to values to the
 * login-by-auth-key method under the login operation. buildBundle then copies uid, cookie, login
 * and muid from the parsed result into the response bundle.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;

public class QuickAuthOperation extends SingleOperation {


    public QuickAuthOperation() {
        super("login");
    }

    @Override
    protected Bundle buildBundle(Object objResult) throws CustomRequestException {

        Bundle bundle = super.buildBundle(objResult);

        // All four keys are required. If any one is missing, no partial bundle is returned and the
        // failure surfaces as an APIException with code 0.
        try {
            JSONObject result = (JSONObject) objResult ;
            bundle.putString("uid" ,result.getString("uid"));
            bundle.putString("cookie",result.getString("cookie"));
            bundle.putString("login",result.getString("login"));
            bundle.putString("muid",result.getString("muid"));


        } catch (JSONException e) {
            Log.d("JSONException" , e.toString());
            e.printStackTrace();
            throw new APIException(0, "JSONException");
        }

        return bundle;
    }

    @Override
    public String getApiMethod() {
        return "login-by-auth-key";
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            JSONObject json = new JSONObject();
            // Keys absent from the request are left out of the body instead of being sent empty.
            if (getRequest().contains("auth_key")) {
                json.put("auth_key", getRequest().getString("auth_key"));
            }
            if (getRequest().contains("back_to")) {
                json.put("back_to", getRequest().getString("back_to"));
            }
            return json;
        } catch (JSONException e) {
        }
        return null;
    }
}
