/*
 * Completes OAuth sign-in or registration under "registration" with the "oauth" call. getJsonBody
 * chooses one of two body shapes depending on whether the request holds an authorization "code",
 * and buildBundle copies the account values from the response, failing with an APIException if any
 * of them is missing.
 */
package ru.quavinia.android.operations.social;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.operations.SingleOperation;
import ru.quavinia.android.utils.LangHelper;

public class OAuthOperation extends SingleOperation {

    public OAuthOperation() {
        super("registration");
    }

    @Override
    protected Bundle buildBundle(Object jObj) throws CustomRequestException {
        final Bundle bundle = super.buildBundle(jObj);

        try {
            final JSONObject json = (JSONObject) jObj;
            // All five keys are required; the first missing or mistyped one stops parsing with
            // APIException(0, "JSONException"), so no partially filled bundle is returned.
            bundle.putString("uid", json.getString("uid"));
            bundle.putString("cookie", json.getString("cookie"));
            bundle.putString("login", json.getString("login"));
            bundle.putString("muid", json.getString("muid"));
            bundle.putBoolean("new", json.getBoolean("new"));
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            throw new APIException(0, "JSONException");
        }

        return bundle;
    }

    @Override
    public String getApiMethod() {
        return "oauth";
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            JSONObject jsonObject = new JSONObject();

            // With a "code" the body is flat: code, service and mobile are required, while state,
            // login and email are added only when the request holds them.
            if (getRequest().contains("code")) {
                jsonObject.put("code", getRequest().getString("code"));
                jsonObject.put("service", getRequest().getString("service"));
                jsonObject.put("mobile", getRequest().getBoolean("mobile"));

                if (getRequest().contains("state")) {
                    jsonObject.put("state", getRequest().getString("state"));
                }

                if (getRequest().contains("login")) {
                    jsonObject.put("login", getRequest().getString("login"));
                }

                if (getRequest().contains("email")) {
                    jsonObject.put("email", getRequest().getString("email"));
                }
            } else {
                // Without a code, the body carries an optional access_token plus a nested "data"
                // object of profile fields, each added only when the request holds it.
                if (getRequest().contains("access_token")) {
                    jsonObject.put("access_token", getRequest().getString("access_token"));
                }

                JSONObject dataObject = new JSONObject();

                if (getRequest().contains("login")) {
                    dataObject.put("login", getRequest().getString("login"));
                }

                if (getRequest().contains("email")) {
                    dataObject.put("email", getRequest().getString("email"));
                }

                if (getRequest().contains("avatar_url")) {
                    dataObject.put("avatar_url", getRequest().getString("avatar_url"));
                }

                if (getRequest().contains("birthday")) {
                    dataObject.put("birthday", getRequest().getString("birthday"));
                }

                if (getRequest().contains("city")) {
                    dataObject.put("city", getRequest().getString("city"));
                }

                if (getRequest().contains("country")) {
                    dataObject.put("country", getRequest().getString("country"));
                }

                if (getRequest().contains("gender")) {
                    dataObject.put("gender", getRequest().getString("gender"));
                }

                // lang is always present in data, taken from the device's default locale language
                // code, such as "en", and passed through LangHelper.mapLanguage.
                dataObject.put("lang", LangHelper.mapLanguage(Locale.getDefault().getLanguage()));

                if (getRequest().contains("name")) {
                    dataObject.put("name", getRequest().getString("name"));
                }

                if (getRequest().contains("photo_url")) {
                    dataObject.put("photo_url", getRequest().getString("photo_url"));
                }

                if (getRequest().contains("region")) {
                    dataObject.put("region", getRequest().getString("region"));
                }

                if (getRequest().contains("user_id")) {
                    // user_id is read with getInt and sent as a JSON number, unlike the other data
                    // fields, which are strings.
                    dataObject.put("user_id", getRequest().getInt("user_id"));
                }

                // data is attached even when only lang was set, and service is required in this
                // branch too, so both body shapes name the provider.
                jsonObject.put("data", dataObject);
                jsonObject.put("service", getRequest().getString("service"));
            }

            return jsonObject;
        } catch (JSONException e) {
            // A JSONException in either branch yields a null body.
            return null;
        }
    }

}
