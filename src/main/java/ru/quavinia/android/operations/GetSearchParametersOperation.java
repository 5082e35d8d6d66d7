/*
 * Converts a "search" response, fetched with the "get-settings" API method, into a SearchSettings
 * parcelable stored under "search_settings_additional". Most fields are read leniently with
 * optString, so absent keys become empty strings rather than errors. Only the "settings" object,
 * the "interests" array and a few guarded reads can throw. Besides the settings block, it takes
 * the VIP flag and optional place names from the top level of the response and builds the interest
 * list, skipping broken entries. Any JSONException that escapes is logged and turned into an
 * APIException with code 0.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.model.search.settings.Interest;
import ru.quavinia.android.object.SearchSettings;

public class GetSearchParametersOperation extends SingleOperation {

    public GetSearchParametersOperation() {
        super("search");
    }

    @Override
    protected Bundle buildBundle(Object result) throws CustomRequestException {
        Bundle bundle = super.buildBundle(result);
        try {
            JSONObject jsonObject = (JSONObject) result;
            JSONObject settingsObj = jsonObject.getJSONObject("settings");
            SearchSettings searchSettings = new SearchSettings();

            // optString yields "" for a missing key, so these setters never receive null from an
            // absent field.
            searchSettings.setAddictionDrink(settingsObj.optString("a_addiction_drink"));
            searchSettings.setAddictionDrug(settingsObj.optString("a_addiction_drug"));
            searchSettings.setAddictionGambling(settingsObj.optString("a_addiction_gambling"));
            searchSettings.setAddictionSmoking(settingsObj.optString("a_addiction_smoking"));
            // An absent or non-numeric age_from makes parseInt throw, because "" does not parse,
            // and the bound falls back to 18. age_to below falls back to 80 in the same way.
            // Example: "25" gives 25, while "" gives 18.
            try {
                searchSettings.setAgeFrom(Integer.parseInt(settingsObj.optString("age_from")));
            } catch (Exception e) {
                searchSettings.setAgeFrom(18);
            }
            try {
                searchSettings.setAgeTo(Integer.parseInt(settingsObj.optString("age_to")));
            } catch (Exception e) {
                searchSettings.setAgeTo(80);
            }
            searchSettings.setHeightFrom(settingsObj.optString("height_from"));
            searchSettings.setHeightTo(settingsObj.optString("height_to"));
            searchSettings.setHowShow(settingsObj.optString("howshow", ""));
            searchSettings.setIam(settingsObj.optString("iam"));
            searchSettings.setInterest(settingsObj.optString("interest"));
            searchSettings.setNearMeLat(settingsObj.optString("nearme_lat"));
            searchSettings.setNearMeLng(settingsObj.optString("nearme_lng"));
            searchSettings.setNmoney(settingsObj.optString("nmoney"));
            searchSettings.setPlaceCity(settingsObj.optString("place_city"));
            searchSettings.setPlaceCountry(settingsObj.optString("place_country"));
            searchSettings.setPlaceMetro(settingsObj.optString("place_metro"));
            searchSettings.setPlaceRegion(settingsObj.optString("place_region"));
            searchSettings.setStarget(settingsObj.optString("starget"));
            // users_per_page falls back to 0 when absent or not numeric. optInt also accepts a
            // numeric string such as "20".
            searchSettings.setUsersPerPage(settingsObj.optInt("users_per_page", 0));
            searchSettings.setWeightFrom(settingsObj.optString("weight_from"));
            searchSettings.setWeightTo(settingsObj.optString("weight_to"));
            searchSettings.setTarget(settingsObj.optString("target"));
            searchSettings.setTfinance(settingsObj.optString("tfinance"));
            searchSettings.setTmonth(settingsObj.optString("tmonth"));
            searchSettings.setTtarget(settingsObj.optString("ttarget"));
            searchSettings.setWithPhotos(settingsObj.optString("with_photos"));
            // The whole settings object is also kept as JSON text next to the parsed fields.
            searchSettings.setRawSettings(settingsObj.toString());

            // isNull is true for both a missing key and a JSON null, so getString here cannot hit
            // a missing key. A blank or whitespace-only value such as "  " trims to "" and skips
            // the setter, leaving the SearchSettings default in place.
            if (!settingsObj.isNull("online")) {
                String online = settingsObj.getString("online");
                if (!TextUtils.isEmpty(online.trim())) {
                    searchSettings.setOnline(online);
                }
            }
            if (!settingsObj.isNull("newbly")) {
                String newbly = settingsObj.getString("newbly");
                if (!TextUtils.isEmpty(newbly.trim())) {
                    searchSettings.setNewbly(newbly);
                }
            }
            if (!settingsObj.isNull("recently")) {
                String recently = settingsObj.getString("recently");
                if (!TextUtils.isEmpty(recently.trim())) {
                    searchSettings.setRecently(recently);
                }
            }
            // by_interest becomes a flag only: any non-blank text sets true and blank text sets
            // false. An absent or null key leaves the default untouched.
            if (!settingsObj.isNull("by_interest")) {
                String byInterest = settingsObj.getString("by_interest");
                searchSettings.setByInterest(!TextUtils.isEmpty(byInterest.trim()));
            }
            // getString on a JSON null returns "null", so a missing or null birthday is excluded
            // first and reads as false.
            searchSettings.setBirthday(!settingsObj.isNull("birthday") && !TextUtils.isEmpty(settingsObj.getString("birthday")));
            // has() guards only against a missing key. A value that is present but not a boolean
            // makes getBoolean throw, and the whole parse fails.
            searchSettings.setUserVip(jsonObject.has("user_is_vip") && jsonObject.getBoolean("user_is_vip"));

            // geo_names is optional as a whole. Each of its three names is copied only when it is
            // present, not null and not blank.
            if (!jsonObject.isNull("geo_names")) {
                JSONObject geoNames = jsonObject.getJSONObject("geo_names");
                if (!geoNames.isNull("city_name")) {
                    String cityName = geoNames.getString("city_name");
                    if (!TextUtils.isEmpty(cityName.trim())) {
                        searchSettings.setCityName(cityName);
                    }
                }
                if (!geoNames.isNull("region_name")) {
                    String regionName = geoNames.getString("region_name");
                    if (!TextUtils.isEmpty(regionName.trim())) {
                        searchSettings.setRegionName(regionName);
                    }
                }
                if (!geoNames.isNull("country_name")) {
                    String countryName = geoNames.getString("country_name");
                    if (!TextUtils.isEmpty(countryName.trim())) {
                        searchSettings.setCountryName(countryName);
                    }
                }
            }

            List<Interest> interests = new ArrayList<>();
            // interests is required, and a missing array fails the whole parse. A broken entry
            // inside it is only logged and skipped, so the list can be shorter than the array.
            JSONArray interestsArray = jsonObject.getJSONArray("interests");
            for (int i = 0; i < interestsArray.length(); i++) {
                try {
                    JSONObject interestJsonObj = interestsArray.getJSONObject(i);

                    String interestType = interestJsonObj.getString("interest_type");
                    String interestName = interestJsonObj.getString("interest");
                    String interestId = interestJsonObj.getString("interest_id");

                    // Interest is built from type, name and id, in that order.
                    interests.add(new Interest(interestType, interestName, interestId));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            searchSettings.setInterests(interests);
            bundle.putParcelable("search_settings_additional", searchSettings);

        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            throw new APIException(0, "JSONException");
        }
        return bundle;
    }

    @Override
    public String getApiMethod() {
        return "get-settings";
    }
}
