/*
 * Asks "user/photos", with the "hidden-is-can-watch" API method, whether a login's hidden content
 * can be watched, and stores the answer under "watch" as a nullable Boolean. The login goes in the
 * body only when the request carries one; otherwise the body is null.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;

public class HiddenContactIsCanWatch extends SingleOperation {

    public HiddenContactIsCanWatch() {
        super("user/photos");
    }

    @Override
    protected Bundle buildBundle(Object result) throws CustomRequestException {
        Bundle bundle = super.buildBundle(result);
        try {
            JSONObject jsonObject = (JSONObject) result;
            // A missing or JSON-null "watch" stores null, so readers must handle three states:
            // true, false and unknown. A value that is present but not a boolean throws and
            // becomes APIException code 0.
            Boolean can = jsonObject.has("watch") && !jsonObject.isNull("watch") ? jsonObject.getBoolean("watch") : null;
            bundle.putSerializable("watch", can);
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            throw new APIException(0, "JSONException");
        }
        return bundle;
    }

    @Override
    public String getApiMethod() {
        return "hidden-is-can-watch";
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            if (getRequest().contains("login")) {
                JSONObject data = new JSONObject();
                data.put("login", getRequest().getString("login"));

                return data;
            }
        } catch (JSONException e) {
        }
        return null;
    }
}
