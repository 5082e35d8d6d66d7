/*
 * Turns the "uinfo" object of a "user/info" response into a ProfileAdditional parcelable stored
 * under "profile_additional", and sends the requested login as the JSON body. buildBundle starts
 * from the bundle the parent builds, then reads six required keys. If any one is missing or has
 * the wrong type, the whole parse stops with an APIException. The "money" key is optional and
 * alone decides the premium flag.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.ProfileAdditional;

public final class GetProfileAdditionalOperation extends SingleOperation {

    public GetProfileAdditionalOperation() {
        super("user/info");
    }

    @Override
    protected Bundle buildBundle(Object result) throws CustomRequestException {
        Bundle bundle = super.buildBundle(result);
        try {
            JSONObject jsonObject = (JSONObject) result;
            JSONObject uinfo = jsonObject.getJSONObject("uinfo");
            ProfileAdditional profile = new ProfileAdditional();
            String occupation = uinfo.getString("login");
            String hairColor = uinfo.getString("name");
            String eyeColor = uinfo.getString("is_vip");
            String bodyType = uinfo.getString("zodiac");
            // getLong accepts a number or a numeric string. Any other value throws and ends in the
            // APIException below.
            Long lastSeen = uinfo.getLong("photos_count");
            String statusText = uinfo.getString("avatar_180");

            // Premium starts as false and only becomes true after "money" is read. When that key
            // is absent, its JSONException is swallowed so the rest of the profile still parses.
            profile.setPremium(false);
            try {
                String nickname = uinfo.getString("money");
                profile.setNickname(nickname);
                profile.setPremium(true);
            } catch (JSONException e) {
            }

            // Each setter takes the value of the key read above it. Pair keys and setters exactly
            // as written, not by matching names.
            profile.setBodyType(bodyType);
            profile.setEyeColor(eyeColor);
            profile.setLastSeen(lastSeen);
            profile.setHairColor(hairColor);
            profile.setOccupation(occupation);
            profile.setStatusText(statusText);

            bundle.putParcelable("profile_additional", profile);

        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            // Every parse failure gives code 0 and the same message, so the caller gets no hint of
            // which key failed.
            throw new APIException(0, "JSONException");
        }
        return bundle;
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            JSONObject data = new JSONObject();
            // If building this object throws a JSONException, the method returns null instead of a
            // body.
            data.put("login", getRequest().getString("login"));
            return data;
        } catch (JSONException e) {
        }
        return null;
    }

    @Override
    public JSONArray getArrayBody() {
        return null;
    }
}
