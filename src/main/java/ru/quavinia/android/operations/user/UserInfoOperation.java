/*
 * Fetches a user's profile and turns the uinfo object of the reply into a User, stored in the
 * result bundle under user. The request body carries the login and, if the caller set it, the my
 * flag. The same my flag is read again from the request while parsing and picks the result type:
 * UserCommon when my is present and false, UserOwner otherwise, including when my is absent.
 * Fields shared by both types are read first, then each branch reads its own, and any
 * JSONException escaping the parser is turned into an APIException.
 */
package ru.quavinia.android.operations.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.User;
import ru.quavinia.android.object.UserCommon;
import ru.quavinia.android.object.UserOwner;
import ru.quavinia.android.operations.SingleOperation;
import ru.quavinia.android.utils.JsonHelper;

public final class UserInfoOperation extends SingleOperation {

    public UserInfoOperation() {
        super("user/info");
    }

    /**
     * Optional fields are each read inside their own try, so a missing or mistyped value leaves
     * its default of null, false or 0. Fields read outside a try, such as city_id, login or age,
     * throw JSONException up to buildBundle when they are absent or of the wrong type.
     */
    private User parseUser(JSONObject obj) throws JSONException {
        String country = null;
        try {
            country = obj.getString("country");
        } catch (JSONException e) {
            /*mismatch field*/ }
        String region = null;
        try {
            region = obj.getString("region");
        } catch (JSONException e) {
            /*mismatch field*/ }
        String city = null;
        try {
            city = obj.getString("city");
        } catch (JSONException e) {
            /*mismatch field*/ }
        String metro = null;
        try {
            metro = obj.getString("metro");
        } catch (JSONException e) {
            /*mismatch field*/ }
        String zodiac = null;
        try {
            if (obj.has("zodiac")) zodiac = obj.getString("zodiac");
        } catch (JSONException e) {
            /*mismatch field*/ }
        String birth = null;
        try {
            birth = obj.getString("birth");
        } catch (JSONException e) {
            /*mismatch field*/ }
        boolean vip = false;
        try {
            // is_vip_no_hidden takes precedence when present; is_vip is read only when that key is
            // absent, and if the chosen key fails to parse, vip stays false.
            boolean _vip = !obj.has("is_vip_no_hidden") ?
                    obj.getBoolean("is_vip") : obj.getBoolean("is_vip_no_hidden");
            vip = _vip;
        } catch (JSONException e) {
            /*mismatch field*/ }
        int photosCount = 0;
        try {
            photosCount = obj.getInt("photos_count");
        } catch (JSONException e) {
            /*mismatch field*/ }
        String interestAge = null;
        try {
            interestAge = obj.getString("interest_age");
            // An empty interest_age is stored as null, the same as a missing one.
            if (TextUtils.isEmpty(interestAge)) interestAge = null;
        } catch (JSONException e) {
            /*mismatch field*/ }
        ArrayList<String> intOut = new ArrayList<>();
        JSONArray arr = null;
        try {
            // Interest entries are copied as strings in array order. A missing or non-array
            // interest key leaves intOut empty, and an element that fails mid-loop keeps the
            // entries already added.
            arr = obj.getJSONArray("interest");
            int length = arr.length();
            if (length > 0) {
                for (int i = 0; i < length; i++)
                    intOut.add(arr.getString(i));
            }
        } catch (JSONException e) {
            /*mismatch field*/ }
        int cityId = obj.getInt("city_id");
        int regionId = obj.getInt("region_id");
        int countryId = obj.getInt("country_id");
        // These flags default to false when the key is absent, but a present key with a
        // non-boolean value throws.
        boolean inSearch = obj.has("in_search") ? obj.getBoolean("in_search") : false;
        boolean isBlocked = obj.has("is_blocked") ? obj.getBoolean("is_blocked") : false;
        boolean isFavorite = obj.has("is_favorite") ? obj.getBoolean("is_favorite") : false;
        boolean isOnlineNotify = obj.has("is_notify_online") ? obj.getBoolean("is_notify_online") : false;
        boolean moderated = obj.has("moderated") ? obj.getBoolean("moderated") : false;
        boolean strawberry = obj.has("strawberry") ? obj.getBoolean("strawberry") : false;
        boolean invisible = obj.has("is_invisible") ? obj.getBoolean("is_invisible") : false;
        String avatarFullSize = null;
        if (obj.has("avatar_540") && !obj.isNull("avatar_540"))
            avatarFullSize = obj.getString("avatar_540");
        User user;
        // Only this branch reads last_seen, last_seen_type and is_online; is_online stays false
        // when it is missing or not a boolean.
        if (getRequest().contains("my") && !getRequest().getBoolean("my")) {
            String lastSeen = getStringOrBlank(obj, "last_seen");
            boolean isOnline = false;
            try {
                isOnline = obj.getBoolean("is_online");
            } catch (JSONException e) {
                /*mismatch field*/ }
            String lastSeenType = getStringOrBlank(obj, "last_seen_type");
            try {
                isOnline = obj.getBoolean("is_online");
            } catch (JSONException e) {
                /*mismatch field*/ }
            // login, name, age and sex are required in both branches, and age is narrowed from int
            // to short.
            String login = obj.getString("login");
            String name = obj.getString("name");
            short age = (short) obj.getInt("age");
            String sex = obj.getString("sex");
            // avatar is kept as a nullable Long: an absent key or JSON null leaves it null instead
            // of 0.
            Long avatar = null;
            if (obj.has("avatar") && !obj.isNull("avatar"))
                avatar = obj.getLong("avatar");
            String avatar100 = null;
            // Like avatar, this key stays null when absent or holding JSON null.
            if (obj.has("avatar_100") && !obj.isNull("avatar_100"))
                avatar100 = obj.getString("avatar_100");
            String avatar180 = null;
            if (obj.has("avatar_180"))
                avatar180 = obj.getString("avatar_180");
            user = new UserCommon(login, name, age, sex, isOnline, lastSeen,
                    lastSeenType, avatar, avatar100, avatar180, country,
                    region, city, metro, zodiac, birth, vip, photosCount,
                    intOut, interestAge, isBlocked, isFavorite, isOnlineNotify,
                    moderated, strawberry, cityId, regionId, countryId, avatarFullSize);
        } else {
            // Owner-only data follows: money, states and the recommend flags. money and states
            // fall back to 0 and an empty list when missing.
            int money = 0;
            try {
                money = obj.getInt("money");
            } catch (JSONException e) {
                /*mismatch field*/ }
            ArrayList<String> states = new ArrayList<>();
            try {
                arr = obj.getJSONArray("states");
                states = JsonHelper.toStringList(arr);
            } catch (JSONException e) {
                /*mismatch field*/ }
            boolean recommendUp = obj.has("recommend_up") ? obj
                    .getBoolean("recommend_up") : false;
            boolean recommendExtendVip = obj.has("recommend_extend_vip") ? obj
                    .getBoolean("recommend_extend_vip") : false;
            String login = obj.getString("login");
            String name = obj.getString("name");
            short age = (short) obj.getInt("age");
            String sex = obj.getString("sex");
            Long avatar = null;
            if (obj.has("avatar") && !obj.isNull("avatar"))
                avatar = obj.getLong("avatar");
            String avatar100 = null;
            if (obj.has("avatar_100") && !obj.isNull("avatar_100"))
                avatar100 = obj.getString("avatar_100");
            String avatar180 = null;
            if (obj.has("avatar_180"))
                avatar180 = obj.getString("avatar_180");
            // rating defaults to 1 when the key is absent.
            int rating = obj.has("rating") ? obj.getInt("rating") : 1;
            user = new UserOwner(login, name, age, sex, avatar, avatar100, avatar180,
                    country, region, city, metro, zodiac, birth, vip, photosCount,
                    rating, money, intOut, interestAge, states, isBlocked, isFavorite,
                    isOnlineNotify, recommendUp, recommendExtendVip, moderated, strawberry,
                    cityId, regionId, countryId, avatarFullSize, invisible, inSearch, rating, null, null);
        }
        return user;
    }

    @Override
    protected Bundle buildBundle(Object response) throws CustomRequestException {
        Bundle bundle = super.buildBundle(response);
        JSONObject obj;
        try {
            obj = (JSONObject) response;
            // The user fields sit inside the uinfo object of the reply. A missing uinfo, or a
            // required field failing in parseUser, becomes an APIException with code 0.
            obj = obj.getJSONObject("uinfo");
            User user = parseUser(obj);
            bundle.putParcelable("user", user);
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            throw new APIException(0, "JSONException");
        }
        return bundle;
    }

    @Override
    public JSONObject getJsonBody() {
        JSONObject obj;
        try {
            obj = new JSONObject();
            obj.put("login", getRequest().getString("login"));
            // my is forwarded only when the caller put it in the request, so the body carries that
            // key only in that case.
            if (getRequest().contains("my"))
                obj.put("my", getRequest().getBoolean("my"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return obj;
    }

    @Override
    public JSONArray getArrayBody() {
        return null;
    }

}
