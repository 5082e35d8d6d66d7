/*
 * Fetches a user's full profile from "user/profile", sending the login and, when the request has
 * one, its "source" as "from". buildBundle takes the reply's "profile" object and the optional
 * "surprises", "mood" and "menu" sections and builds a Profile through parseProfile. It then sets
 * the incognito flag, the sympathy code and the monthly visitor count, and stores the Profile
 * under "profile". Most profile fields fall back to defaults when absent. A few reads are
 * unguarded, and a JSON error in one of them aborts the whole request.
 */
package ru.quavinia.android.operations.user;

import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.exception.CustomRequestException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.Contest;
import ru.quavinia.android.object.Gift;
import ru.quavinia.android.object.Profile;
import ru.quavinia.android.operations.SingleOperation;

public final class UserProfileOperation extends SingleOperation {

    public UserProfileOperation() {
        super("user/profile");
    }

    /**
     * Each null section leaves its part unset: the mood strings become null, and so do the gift
     * and contest lists, rather than empty lists. The only reads that can throw are those not
     * wrapped in their own try: gift and contest fields, the car_have names, the location values
     * and city_id.
     */
    private Profile parseProfile(JSONObject json, JSONObject surprises, JSONObject mood, JSONArray menu) throws JSONException {
        // This single space is the fallback for eye color, sociotype and education when the key is
        // missing or JSON null. Other nullable fields such as baby_count fall back to null
        // instead.
        final String empty = " ";

        String about = getStringOrBlank(json, "about");

        // The title and diary id are read separately, so a mood object lacking one still keeps the
        // other.
        String mood1 = null;
        String mood_diary_id = null;
        if (mood != null) {
            try {
                mood1 = mood.getString("title");
            } catch (JSONException e) {}
            try {
                mood_diary_id = mood.getString("diary_id");
            } catch (JSONException e) {}
        }

        String sexState = getStringOrBlank(json, "sex_state");

        String targetDescription = getStringOrBlank(json, "target_description");
        String partnerChildren = getStringOrBlank(json, "partner_children");
        String willingChildren = getStringOrBlank(json, "willing_children");
        String target_edit = getStringOrBlank(json, "target_edit");
        String inWedding = getStringOrBlank(json, "in_wedding");
        String money = getStringOrBlank(json, "money");

        String have_baby = getStringOrBlank(json, "have_baby");

        String constitution = getStringOrBlank(json, "constitution");
        String hair = getStringOrBlank(json, "hair");
        String optics = getStringOrBlank(json, "optics");
        String dreamtime = getStringOrBlank(json, "dreamtime");
        String religion = getStringOrBlank(json, "religion");

        String language_edit = getStringOrBlank(json, "language_edit");
        String appearance = getStringOrBlank(json, "appearance");
        String profession = getStringOrBlank(json, "profession");
        String income = getStringOrBlank(json, "income");
        String habitation = getStringOrBlank(json, "habitation");

        String smoking = getStringOrBlank(json, "smoking");
        String drink = getStringOrBlank(json, "drink");
        String drug = getStringOrBlank(json, "drug");
        String gambling = getStringOrBlank(json, "gambling");
        String property_edit = getStringOrBlank(json, "property_edit");
        String animal_edit = getStringOrBlank(json, "animal_edit");
        String orientation = getStringOrBlank(json, "orientation");
        String sex_frequently = getStringOrBlank(json, "sex_frequently");
        String excite_edit = getStringOrBlank(json, "excite_edit");

        // Numeric fields default to 0 when absent or not numeric. The value is narrowed to short,
        // so 70000 would become 4464 (70000 minus 65536).
        short height = 0;
        try {
            height = (short) json.getInt("height");
        } catch (JSONException e1) {}

        short weight = 0;
        try {
            weight = (short) json.getInt("weight");
        } catch (JSONException e1) {}

        // baby_count stays null when the key is missing or JSON null, unlike the space-filled
        // fields below.
        String baby_count = null;
        try {
            if (!json.isNull("baby_count"))
                baby_count = json.getString("baby_count");
        } catch (JSONException e1) {}

        String eyeColor = empty;
        try {
            if (!json.isNull("eye_color"))
                eyeColor = json.getString("eye_color");
        } catch (JSONException e) {}

        String sociotype = empty;
        try {
            if (!json.isNull("sociotype"))
                sociotype = json.getString("sociotype");
        } catch (JSONException e) {}


        String education = empty;
        try {
            if (!json.isNull("education"))
                education = json.getString("education");
        } catch (JSONException e1) {}


        short car_have_firm = 0;
        try {
            car_have_firm = (short) json.getInt("car_have_firm");
        } catch (JSONException e1) {}

        short car_have_model = 0;
        try {
            car_have_model = (short) json.getInt("car_have_model");
        } catch (JSONException e1) {}
        // Boolean fields default to false when the key is absent or not a boolean.
        boolean hiv = false;
        try {
            hiv = json.getBoolean("hiv");
        } catch (JSONException e1) {}
        boolean target_edit_toggle = false;
        try {
            target_edit_toggle = json.getBoolean("target_edit_toggle");
        } catch (JSONException e1) {}

        // This reads the same key as target_edit_toggle but starts at true. With the key absent
        // the two values therefore differ: false and true.
        boolean showTargetEdit = true;
        try {
            showTargetEdit = json.getBoolean("target_edit_toggle");
        } catch (JSONException e1) {}

        // These lists start empty and are filled in array order. A missing key or non-array value
        // leaves a list empty, and an error partway through keeps the items already added.
        ArrayList<String> property = new ArrayList<>();
        ArrayList<String> animals = new ArrayList<>();
        ArrayList<String> target = new ArrayList<>();
        ArrayList<String> interest_ages = new ArrayList<>();
        ArrayList<String> bodyart = new ArrayList<>();
        ArrayList<String> hair_other = new ArrayList<>();

        try {
            JSONArray targetArray = json.getJSONArray("target");
            int lengthBundle = targetArray.length();
            if (lengthBundle > 0) {
                for (int i = 0; i < lengthBundle; i++) {
                    target.add(targetArray.getString(i));
                }
            }
        } catch (JSONException e1) {
        }

        try {
            JSONArray interest_ages_array = json.getJSONArray("interest_ages");
            int lengthBundle = interest_ages_array.length();
            if (lengthBundle > 0) {
                for (int i = 0; i < lengthBundle; i++) {
                    interest_ages.add(interest_ages_array.getString(i));
                }
            }
        } catch (JSONException e1) {
        }

        try {
            JSONArray targetArray = json.getJSONArray("bodyart");
            int lengthBundle = targetArray.length();
            if (lengthBundle > 0) {
                for (int i = 0; i < lengthBundle; i++) {
                    bodyart.add(targetArray.getString(i));
                }
            }
        } catch (JSONException e1) {
        }

        try {
            JSONArray hairArray = json.getJSONArray("hair_other");
            int lengthBundle = hairArray.length();
            if (lengthBundle > 0) {
                // When the array is non-empty the list is replaced by a fresh one before filling,
                // so it still holds only the array's items.
                hair_other = new ArrayList<>();
                for (int i = 0; i < lengthBundle; i++) {
                    hair_other.add(hairArray.getString(i));
                }
            }
        } catch (JSONException e1) {
        }


        // When "lang" has items, the filled list is swapped for a new LinkedList with the same
        // items in the same order.
        List<String> language = new LinkedList<>();
        try {
            JSONArray languageArray = json.getJSONArray("lang");
            int lengthBundle = languageArray.length();
            if (lengthBundle > 0) {
                for (int i = 0; i < lengthBundle; i++) {
                    language.add(languageArray.getString(i));
                }
                if (lengthBundle > 0) {
                    List<String> new_langauge = new LinkedList<>();
                    for (String lang : language) {
                        new_langauge.add(lang);
                    }
                    language = new_langauge;
                }
            }
        } catch (JSONException e) {
        }

        try {
            JSONArray targetArray = json.getJSONArray("property");
            int lengthBundle = targetArray.length();
            if (lengthBundle > 0) {
                for (int i = 0; i < lengthBundle; i++) {
                    property.add(targetArray.getString(i));
                }
            }
        } catch (JSONException e) {}

        try {
            JSONArray animalArray = json.getJSONArray("animals");
            int lengthBundle = animalArray.length();
            if (lengthBundle > 0) {
                for (int i = 0; i < lengthBundle; i++) {
                    animals.add(animalArray.getString(i));
                }
            }
        } catch (JSONException e) {}

        ArrayList<String> excite = new ArrayList<>();
        try {
            JSONArray exciteArray = json.getJSONArray("excite");
            int lengthBundle = exciteArray.length();
            if (lengthBundle > 0) {
                for (int i = 0; i < lengthBundle; i++) {
                    excite.add(exciteArray.getString(i));
                }
            }
        } catch (JSONException e) {}

        // The keys of "surprises" are gift ids held as strings and converted with Long.valueOf. A
        // non-numeric key raises NumberFormatException, which is not a JSONException and so is not
        // turned into an APIException by buildBundle.
        ArrayList<Gift> giftsArray = null;

        if (surprises != null) {
            giftsArray = new ArrayList<>();
            Iterator<String> key = surprises.keys();
            for (; key.hasNext(); ) {
                String idString = key.next();
                JSONObject gift = surprises.getJSONObject(idString);
                // The 180 avatar is preferred and the 100 one used as a fallback. If neither key
                // is present and non-null, avatarUrl stays null.
                String avatar = "avatar_180";
                String avatarUrl = null;
                if (gift.has(avatar) && !gift.isNull(avatar)) {
                    avatarUrl = gift.getString(avatar);
                } else {
                    avatar = "avatar_100";
                    if (gift.has(avatar) && !gift.isNull(avatar)) {
                        avatarUrl = gift.getString(avatar);
                    }
                }

                List<String> state = new LinkedList<>();
                // isNull is also true for a missing key, so an absent or null "state" gives an
                // empty list.
                if (!gift.isNull("state")) {
                    JSONArray stateArray = gift.getJSONArray("state");
                    int stateArrayLength = stateArray.length();
                    for (int index = 0; index < stateArrayLength; index++) {
                        state.add(stateArray.getString(index));
                    }
                }
                Date tms = null;

                // A timestamp that fails to parse with the shared dateFormat is logged to
                // Crashlytics and left null, so the gift is still kept.
                if (!gift.isNull("tms")) {
                    try {
                        tms = dateFormat.parse(gift.getString("tms"));
                    } catch (ParseException e) {
                        Crashlytics.logException(e);
                    }
                }

                // "surl" and "only_user" are required and throw when missing. The other optional
                // fields map to null, age to -1, and "moderated" and "strawberry" to false when
                // absent.
                Gift gift1 = new Gift(Long.valueOf(idString),
                        gift.getString("surl"),
                        gift.isNull("message") ? null : gift.getString("message"),
                        gift.getBoolean("only_user"),
                        gift.isNull("place_city_name") ? null : gift.getString("place_city_name"),
                        gift.isNull("age") ? -1 : gift.getInt("age"),
                        gift.isNull("login") ? null : gift.getString("login"),
                        avatarUrl,
                        gift.isNull("name") ? null : gift.getString("name"),
                        gift.isNull("sex") ? null : gift.getString("sex"), state,
                        gift.has("moderated") && gift.getBoolean("moderated"),
                        gift.has("strawberry") && gift.getBoolean("strawberry"),
                        tms);

                giftsArray.add(gift1);
            }

            // Gifts are sorted by id, newest first. compare(5, 9) returns 9 minus 5, which is 4
            // and positive, so id 9 comes before id 5.
            Collections.sort(giftsArray, new Comparator<Gift>() {
                @Override
                public int compare(Gift lhs, Gift rhs) {
                    return (int) (rhs.getId() - lhs.getId());
                }

            });

        }

        ArrayList<Contest> contestsArray = null;

        // Contests keep the order of the menu array. Missing title, url or place become null, but
        // a non-object element throws.
        if (menu != null) {
            contestsArray = new ArrayList<>();
            for (int i = 0; i < menu.length(); i++) {
                JSONObject contestObj = menu.getJSONObject(i);
                String title = contestObj.has("title") ? contestObj.getString("title") : null;
                String url = contestObj.has("url") ? contestObj.getString("url") : null;
                String place = contestObj.has("place") ? contestObj.getString("place") : null;

                contestsArray.add(new Contest(title, url, place));
            }
        }

        String firm_name = null;
        String aut_name = null;
        // When "car_have" is present and non-null it must contain both "auto_name" and
        // "firm_name", or the whole parse fails.
        if (!json.isNull("car_have")) {
            JSONObject car_have = json.getJSONObject("car_have");
            aut_name = car_have.getString("auto_name");
            firm_name = car_have.getString("firm_name");
        }

        double longitude = 0;
        double latitude = 0;
        // Location is read as [latitude, longitude]. For [55.75, 37.61] latitude is 55.75; an
        // array with fewer than two items leaves both at 0.
        if (!json.isNull("location")) {
            JSONArray locationArray = json.getJSONArray("location");
            int size = locationArray.length();
            if (size > 1) {
                latitude = locationArray.getDouble(0);
                longitude = locationArray.getDouble(1);
            }
        }

        // map_url stays null when the key is missing or JSON null.
        String map_url = null;
        try {
            if (!json.isNull("map_url"))
                map_url = json.getString("map_url");
        } catch (JSONException e) {}

        // The argument order must match the Profile constructor exactly, since many neighbouring
        // arguments share the same type. city_id is read here without a fallback and is required.
        return new Profile(about,
                mood1,
                mood_diary_id,
                sexState,
                target,
                target_edit,
                targetDescription,
                inWedding,
                education,
                partnerChildren,
                willingChildren,
                money,
                have_baby,
                baby_count,
                constitution,
                height,
                weight,
                bodyart,
                hair,
                hair_other,
                eyeColor,
                optics,
                dreamtime,
                religion,
                sociotype,
                language,
                language_edit,
                appearance,
                profession,
                income,
                habitation,
                smoking,
                drink,
                drug,
                gambling,
                property,
                property_edit,
                animals,
                animal_edit,
                car_have_firm,
                car_have_model,
                orientation,
                sex_frequently,
                hiv,
                excite,
                excite_edit,
                giftsArray,
                contestsArray,
                interest_ages,
                target_edit_toggle,
                firm_name,
                aut_name,
                json.getInt("city_id"),
                latitude,
                longitude,
                showTargetEdit,
                map_url);
    }

    @Override
    protected Bundle buildBundle(Object result) throws CustomRequestException {
        Bundle bundle = super.buildBundle(result);

        try {

            // Only "profile" is required here. A missing or wrongly typed "surprises", "mood" or
            // "menu" leaves that section null for parseProfile.
            JSONObject data = (JSONObject) result;
            JSONObject jsonProfile = data.getJSONObject("profile");
            JSONObject jsonSurprises = null;
            try {
                jsonSurprises = data.getJSONObject("surprises");
            } catch (JSONException e) {
            }

            JSONObject mood = null;
            try {
                mood = data.getJSONObject("mood");
            } catch (JSONException e) {
            }

            JSONArray menu = null;
            try {
                menu = data.getJSONArray("menu");
            } catch (JSONException e) {
            }

            Profile profile = parseProfile(jsonProfile, jsonSurprises, mood, menu);
            // "incognito" and "sympathy" are required. If either is missing, the whole request
            // fails with an APIException.
            profile.setHidden(data.getBoolean("incognito"));
            profile.setSympathyStateCode(data.getString("sympathy"));


            // The score is set only when the count is present and non-null; otherwise the Profile
            // keeps whatever it already holds.
            if (data.has("cnt_visitors_month") && !data.isNull("cnt_visitors_month"))
                profile.setScore(data.getInt("cnt_visitors_month"));

            bundle.putParcelable("profile", profile);

        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            // Every JSON failure is reported the same way, with code 0, so callers cannot tell
            // which field failed.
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
            json.put("login", getRequest().getString("login"));
            // "from" is added only when the request contains "source", so the body carries just
            // the login otherwise.
            if (getRequest().contains("source"))
                json.put("from", getRequest().getString("source"));
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
