/*
 * Posts a page-restore confirmation code and reads back whether it was confirmed. The "code"
 * string from the request becomes the JSON body, and the reply's "confirmed" flag is stored in the
 * bundle that SingleOperation builds.
 */
package ru.quavinia.android.operations.user.confirm;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.operations.SingleOperation;

public class UserPageRestoreConfirmOperation extends SingleOperation {
    public UserPageRestoreConfirmOperation() {
        super("confirm");
    }

    @Override
    protected Bundle buildBundle(Object result) throws CustomRequestException {
        Bundle data = super.buildBundle(result);
        try {
            JSONObject object = (JSONObject) result;
            // An absent or null "confirmed" key is read as false. For example, {} and
            // {"confirmed": null} both give false.
            data.putBoolean("confirmed", !object.isNull("confirmed") && object.getBoolean("confirmed"));
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            // A value that getBoolean cannot read, such as a number, is logged and turned into
            // APIException with code 0.
            throw new APIException(0, "JSONException");
        }
        return data;
    }

    @Override
    public String getApiMethod() {
        return "confirm-restore";
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            JSONObject object = new JSONObject();
            object.put("code", getRequest().getString("code"));
            return object;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
