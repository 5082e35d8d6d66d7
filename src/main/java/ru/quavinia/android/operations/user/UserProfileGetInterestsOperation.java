/*
 * Asks the "user/profile" endpoint for a user's interests with the method "get-interests", sending
 * only the login from the request. The reply's "interests" array is turned into ProfileInterest
 * objects. These are stored as one parcelable array in the bundle produced by the parent
 * operation. getJsonBody builds the outgoing request; buildBundle handles the reply.
 */
package ru.quavinia.android.operations.user;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.ProfileInterest;
import ru.quavinia.android.operations.SingleOperation;

public final class UserProfileGetInterestsOperation extends SingleOperation {

    public UserProfileGetInterestsOperation() {
        super("user/profile");
    }

    /**
     * Each element needs an int "interest_id" plus the "interest_type" and "interest" strings. A
     * missing key throws JSONException, which buildBundle turns into an APIException. A null
     * object gives a null slot in the array.
     */
    private ProfileInterest parseInterest(JSONObject object) throws JSONException {
        if (object != null) {
            return new ProfileInterest(object.getInt("interest_id"), object.getString("interest_type"), object.getString("interest"));
        } else {
            return null;
        }
    }

    @Override
    public String getApiMethod() {
        return "get-interests";
    }

    @Override
    protected Bundle buildBundle(Object result) throws CustomRequestException {
        Bundle bundle = super.buildBundle(result);

        try {
            // The reply must be a JSON object with an "interests" array, otherwise the cast or the
            // read fails.
            JSONObject profile = (JSONObject) result;
            JSONArray interestsArray = profile.getJSONArray("interests");

            // The array is sized to the JSON array so indices line up one to one; an empty
            // "interests" list still stores a zero-length array.
            ProfileInterest[] interests = new ProfileInterest[interestsArray.length()];
            for (int i = 0; i < interestsArray.length(); i++) {
                interests[i] = parseInterest(interestsArray.getJSONObject(i));
            }
            // Readers of the bundle must use this exact key string, spelling included.
            bundle.putParcelableArray("profile_interset_parcelable", interests);

        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            // Any JSON error ends the whole parse with code 0, so no partial list reaches the
            // bundle.
            throw new APIException(0, "JSONException");

        }

        return bundle;
    }

    @Override
    public JSONArray getArrayBody() {
        return null;
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            JSONObject json = new JSONObject();
            // The request must carry "login"; if building the JSON fails, the body is null.
            json.put("login", getRequest().getString("login"));
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
