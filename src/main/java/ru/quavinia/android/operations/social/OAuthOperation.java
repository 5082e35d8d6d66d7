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

/**
 * Completes OAuth registration or login and returns the session fields the app stores.
 */
public class OAuthOperation extends SingleOperation {

    public OAuthOperation() {
        super("registration");
    }

    @Override
    protected Bundle buildBundle(Object jObj) throws CustomRequestException {
        final Bundle bundle = super.buildBundle(jObj);

        // All five response keys are mandatory; any one missing becomes APIException code 0, so
        // callers never see a partial session.
        try {
            final JSONObject json = (JSONObject) jObj;
            bundle.putString("uid", json.getString("uid"));
            bundle.putString("cookie", json.getString("cookie"));
            bundle.putString("login", json.getString("login"));
            bundle.putString("muid", json.getString("muid"));
            // "new" distinguishes a freshly created account from an existing one.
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

            // Two request shapes. When request.a("code") is true, the provider's authorisation
            // code is sent flat at the top level; otherwise a token plus profile data is sent
            // nested under "data".
            if (getRequest().a("code")) {
                jsonObject.put("code", getRequest().g("code"));
                jsonObject.put("service", getRequest().g("service"));
                jsonObject.put("mobile", getRequest().b("mobile"));

                // "state", "login" and "email" are added only when request.a() is true for them,
                // so absent keys are omitted rather than sent as null.
                if (getRequest().a("state")) {
                    jsonObject.put("state", getRequest().g("state"));
                }

                if (getRequest().a("login")) {
                    jsonObject.put("login", getRequest().g("login"));
                }

                if (getRequest().a("email")) {
                    jsonObject.put("email", getRequest().g("email"));
                }
            } else {
                // In the token branch, "service" is still always sent but is written last, after
                // "data".
                if (getRequest().a("access_token")) {
                    jsonObject.put("access_token", getRequest().g("access_token"));
                }

                // Profile fields from the provider go inside "data", never at the top level; the
                // server reads them from there.
                JSONObject dataObject = new JSONObject();

                if (getRequest().a("login")) {
                    dataObject.put("login", getRequest().g("login"));
                }

                if (getRequest().a("email")) {
                    dataObject.put("email", getRequest().g("email"));
                }

                if (getRequest().a("avatar_url")) {
                    dataObject.put("avatar_url", getRequest().g("avatar_url"));
                }

                if (getRequest().a("birthday")) {
                    dataObject.put("birthday", getRequest().g("birthday"));
                }

                if (getRequest().a("city")) {
                    dataObject.put("city", getRequest().g("city"));
                }

                if (getRequest().a("country")) {
                    dataObject.put("country", getRequest().g("country"));
                }

                if (getRequest().a("gender")) {
                    dataObject.put("gender", getRequest().g("gender"));
                }

                // "lang" is always sent, taken from the device locale via LangHelper rather than
                // from the provider, so even an empty request still carries a language.
                dataObject.put("lang", LangHelper.mapLanguage(Locale.getDefault().getLanguage()));

                if (getRequest().a("name")) {
                    dataObject.put("name", getRequest().g("name"));
                }

                if (getRequest().a("photo_url")) {
                    dataObject.put("photo_url", getRequest().g("photo_url"));
                }

                if (getRequest().a("region")) {
                    dataObject.put("region", getRequest().g("region"));
                }

                if (getRequest().a("user_id")) {
                    // "user_id" is read with request.d() rather than request.g(), so its JSON type
                    // differs from the string fields around it.
                    dataObject.put("user_id", getRequest().d("user_id"));
                }

                jsonObject.put("data", dataObject);
                jsonObject.put("service", getRequest().g("service"));
            }

            return jsonObject;
        } catch (JSONException e) {
            return null;
        }
    }

}
