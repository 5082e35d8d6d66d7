/*
 * Fetches the users who liked a photo with the "whos-like" method and turns the "likes" array of
 * the answer into LikedUser objects stored in the bundle under "users". Each item is read field by
 * field into a new LikedUser, and the finished list is put into the bundle only after the loop
 * ends.
 */
package ru.quavinia.android.operations.media;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.LikedUser;
import ru.quavinia.android.operations.SingleOperation;

public class GetPhotoLikesOperation extends SingleOperation {

    public GetPhotoLikesOperation() {
        super("user/photo");
    }

    @Override
    protected Bundle buildBundle(Object result) throws CustomRequestException {
        final Bundle bundle = super.buildBundle(result);

        try {
            final JSONObject jsonObject = (JSONObject) result;
            final JSONArray array = jsonObject.getJSONArray("likes");
            final ArrayList<LikedUser> users = new ArrayList<>();

            // Any JSONException in any item ends the whole loop, so one malformed entry leaves the
            // bundle without "users" rather than with a partial list.
            for (int index = 0, length = array.length(); index < length; index++) {
                final JSONObject item = (JSONObject) array.get(index);
                final LikedUser liked = new LikedUser();
                liked.setLogin(item.getString("login"));
                liked.setName(item.getString("name"));
                liked.setSex(item.getString("sex"));
                liked.setCityName(item.getString("city_name"));
                liked.setZodiac(item.getString("zodiac"));
                liked.setAge(item.getInt("age"));
                // isNull is true both for a missing key and for JSON null, so either case leaves
                // the avatar unset.
                if (!item.isNull("avatar_180")) {
                    liked.setAvatar(item.getString("avatar_180"));
                }
                liked.setTms(item.getString("tms"));
                // moderated and strawberry default to false when the key is absent; a present
                // value that is not a boolean throws and aborts the whole list.
                liked.setModerated(item.has("moderated") && item.getBoolean("moderated"));
                liked.setStrawberry(item.has("strawberry") && item.getBoolean("strawberry"));
                // state is required and must be an array; its entries are copied as strings in
                // order, so ["a","b"] becomes a two-element list.
                final JSONArray array1 = item.getJSONArray("state");
                final List<String> states = new LinkedList<>();
                for (int index1 = 0, length1 = array1.length(); index1 < length1; index1++) {
                    states.add(array1.getString(index1));
                }
                liked.setStates(states);
                users.add(liked);
            }
            // putParcelableArrayList takes an ArrayList of Parcelable items, which is why users is
            // declared as an ArrayList.
            bundle.putParcelableArrayList("users", users);
        } catch (JSONException ignored) {
        }

        return bundle;
    }

    @Override
    public String getApiMethod() {
        return "whos-like";
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            JSONObject object = new JSONObject();
            object.put("login", getRequest().getString("login"));
            object.put("photo_id", getRequest().getLong("photo_id"));
            // last_tms is sent only when the request carries one; otherwise the field is left out
            // of the body.
            if (getRequest().contains("last_tms")) {
                object.put("last_tms", getRequest().getString("last_tms"));
            }
            return object;
        } catch (JSONException e) {
            return null;
        }
    }
}
