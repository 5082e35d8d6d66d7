/*
 * Turns the "result" array of a "search" response into an ArrayList of PeopleSearch parcelables
 * stored under "people_search". It also builds the request body from optional paging and filter
 * values. Each element must carry every key read without a guard. One bad element stops the whole
 * list with APIException code 0 instead of being skipped. Guarded keys fall back to false, 0 or
 * null, and a null avatar or age leaves the object's own value in place.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.PeopleSearch;

public final class GetSearchResultOperation extends SingleOperation {

    public GetSearchResultOperation() {
        super("search");
    }

    @Override
    protected Bundle buildBundle(Object result) throws CustomRequestException {
        Bundle bundle = super.buildBundle(result);
        try {
            JSONObject jsonObject = (JSONObject) result;
            JSONArray jsonPeoplesSearchArray = jsonObject.getJSONArray("result");
            ArrayList<PeopleSearch> arrayListPeoplesSearch = new ArrayList<>();
            for (int i = 0; i < jsonPeoplesSearchArray.length(); i++) {
                JSONObject userSearchJsonObj = jsonPeoplesSearchArray.getJSONObject(i);
                String city = userSearchJsonObj.getString("city");
                String login = userSearchJsonObj.getString("login");
                String zodiac = userSearchJsonObj.getString("zodiac");
                // hide_zodiac must be a boolean. It is stored as its text, "true" or "false".
                String hideZodiac = Boolean.toString(userSearchJsonObj.getBoolean("hide_zodiac"));
                String name = userSearchJsonObj.getString("name");

                boolean is_online = false;
                if (!userSearchJsonObj.isNull("is_online")) {
                    is_online = userSearchJsonObj.getBoolean("is_online");
                }
                // age stays null when days_to_bd is absent or null, so setAge is skipped below
                // instead of being given 0.
                Integer age = null;
                if (!userSearchJsonObj.isNull("days_to_bd")) {
                    age = userSearchJsonObj.getInt("days_to_bd");
                }
                String avatar = null;
                if (!userSearchJsonObj.isNull("avatar_180")) {
                    avatar = userSearchJsonObj.getString("avatar_180");
                }
                int rating = 0;
                // A JSON null or missing photos_count leaves the rating at 0 instead of throwing.
                if (!userSearchJsonObj.isNull("photos_count")) {
                    rating = userSearchJsonObj.getInt("photos_count");
                }
                // The "age" key is required, is read as a long and is stored as the timestamp.
                long _last_up = userSearchJsonObj.getLong("age");
                String sex = userSearchJsonObj.getString("sex");
                boolean is_premium = false;
                // has() lets a missing is_vip default to false, but a JSON null under that key
                // still makes getBoolean throw.
                if (userSearchJsonObj.has("is_vip")) {
                    is_premium = userSearchJsonObj.getBoolean("is_vip");
                }
                JSONArray interestsJsonObj = userSearchJsonObj.getJSONArray("interest");
                ArrayList<String> arrayListInterests = new ArrayList<>();
                for (int j = 0; j < interestsJsonObj.length(); j++) {
                    arrayListInterests.add(interestsJsonObj.getString(j));
                }

                // interest_age is split on "-" and stored as the languages list. Example: "25-35"
                // gives ["25", "35"], and a value without a dash gives one element.
                String interestAge = userSearchJsonObj.getString("interest_age");

                ArrayList<String> arraListInterestAge = new ArrayList<>(Arrays.asList(interestAge.split("-")));

                JSONArray targetJsonObj = userSearchJsonObj.getJSONArray("target");
                ArrayList<String> arrayListTarget = new ArrayList<>();

                for (int j = 0; j < targetJsonObj.length(); j++) {
                    arrayListTarget.add(targetJsonObj.getString(j));
                }

                boolean has_photo = false;
                if (userSearchJsonObj.has("strawberry")) {
                    has_photo = userSearchJsonObj.getBoolean("strawberry");
                }
                boolean has_ava = false;
                if (userSearchJsonObj.has("moderated")) {
                    has_ava = userSearchJsonObj.getBoolean("moderated");
                }

                String photoUrl = null;
                // The text under _last_up becomes the photo URL. An absent or null key leaves it
                // unset.
                if (!userSearchJsonObj.isNull("_last_up")) {
                    photoUrl = userSearchJsonObj.getString("_last_up");
                }

                boolean is_online_additional = false;
                if (!userSearchJsonObj.isNull("is_online") && userSearchJsonObj.getBoolean("is_online")) {
                    is_online_additional = true;
                }

                // Values go to setters as listed here, not by matching names. name goes to city,
                // city to nickname, zodiac to avatar URL, the hide_zodiac text to bio, avatar_180
                // to name, login to country, sex to status and is_vip to verified.
                PeopleSearch peopleSearch = new PeopleSearch();
                peopleSearch.setInterests(arrayListTarget);
                peopleSearch.setLanguages(arraListInterestAge);
                peopleSearch.setHobbies(arrayListInterests);
                peopleSearch.setTimestamp(_last_up);
                peopleSearch.setCity(name);
                peopleSearch.setNickname(city);
                peopleSearch.setAvatarUrl(zodiac);
                peopleSearch.setBio(hideZodiac);
                peopleSearch.setName(avatar);
                peopleSearch.setCountry(login);
                peopleSearch.setOnline(is_online || is_online_additional);
                peopleSearch.setStatus(sex);
                peopleSearch.setVerified(is_premium);
                peopleSearch.setRating(rating);
                peopleSearch.setHasAvatar(has_ava);
                peopleSearch.setHasPhoto(has_photo);
                // photoUrl and age are applied only when found, so their setters are never called
                // with null.
                if (photoUrl != null) {
                    peopleSearch.setPhotoUrl(photoUrl);
                }
                if (age != null) {
                    peopleSearch.setAge(age);
                }
                arrayListPeoplesSearch.add(peopleSearch);
            }
            bundle.putParcelableArrayList("people_search", arrayListPeoplesSearch);
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            throw new APIException(0, "JSONException");
        }
        return bundle;
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            JSONObject data = new JSONObject();
            Request request = getRequest();
            if (request.contains("page")) {
                data.put("page", request.getInt("page"));
            }
            if (request.contains("ps_page")) {
                data.put("ps_page", request.getInt("ps_page"));
            }
            if (request.contains("ps_user")) {
                data.put("ps_user", request.getString("ps_user"));
            }
            if (request.contains("online")) {
                data.put("online", request.getBoolean("online"));
            }
            if (request.contains("newbly")) {
                data.put("newbly", request.getBoolean("newbly"));
            }
            if (request.contains("recently")) {
                data.put("recently", request.getBoolean("recently"));
            }
            // When the request has none of these keys, the body is null rather than an empty
            // object.
            if (data.keys().hasNext()) {
                return data;
            }
        } catch (JSONException e) {
        }
        return null;
    }

    @Override
    public JSONArray getArrayBody() {
        return null;
    }
}
