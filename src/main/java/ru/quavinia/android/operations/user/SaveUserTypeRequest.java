/*
 * Builds the save-type request body from a SaveUserTypeParameters parcelable stored under the
 * request's settings key, copying each parameter into a fixed body key. Numeric fields at zero or
 * below are sent as empty strings, list entries become keys of their own, and any JSONException
 * drops the whole body to null.
 */
package ru.quavinia.android.operations.user;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;
import ru.quavinia.android.operations.parameters.SaveUserTypeParameters;

public class SaveUserTypeRequest extends SingleOperation {

    public SaveUserTypeRequest() {
        super("user/profile");
    }

    @Override
    public String getApiMethod() {
        return "save-type";
    }

    @Override
    public JSONObject getJsonBody() {
        JSONObject obj;
        try {
            obj = new JSONObject();
            // Precondition: settings must hold a SaveUserTypeParameters; the catch covers only
            // JSONException, so any other failure here is not turned into a null body.
            SaveUserTypeParameters params = (SaveUserTypeParameters) getRequest().getParcelable("settings");
            obj.put("constitution", params.getName());
            if (params.getAgeFrom() > 0) obj.put("height", params.getAgeFrom());
            else obj.put("height", "");
            if (params.getAgeTo() > 0) obj.put("weight", params.getAgeTo());
            else obj.put("weight", "");
            // Each selected city string becomes a key mapped to on, giving one flag key per entry;
            // interests, hobbies and photos below are sent the same way.
            for (String city : params.getCities())
                obj.put(city, "on");
            obj.put("hair", params.getCity());
            for (String c : params.getInterests())
                obj.put(c, "on");
            if (params.getHeight() > 0) obj.put("eye_color", params.getHeight());
            else obj.put("eye_color", "");
            obj.put("optics", params.getEducation());
            obj.put("dreamtime", params.getJob());
            obj.put("religion", params.getStatus());
            if (params.getWeight() > 0) obj.put("sociotype", params.getWeight());
            else obj.put("sociotype", " ");
            for (String hobby : params.getHobbies())
                obj.put(hobby, "on");
            obj.put("language_edit", params.getAboutMe());
            obj.put("appearance", params.getHairColor());
            obj.put("profession", params.getBodyType());
            obj.put("education", params.getEyeColor());
            obj.put("have_baby", params.getDrinking());
            // baby_count is sent only when the have_baby value equals y or g, ignoring case;
            // otherwise the key is left out of the body.
            if (params.getDrinking().equalsIgnoreCase("y") ||
                    params.getDrinking().equalsIgnoreCase("g"))
                obj.put("baby_count", params.getChildren());
            obj.put("partner_children", params.getPurpose());
            obj.put("willing_children", params.getZodiac());
            obj.put("income", params.getReligion());
            obj.put("habitation", params.getSmoking());
            for (String photoId : params.getPhotos())
                obj.put(photoId, "on");
            // Languages also become keys of their own, but with empty-string values instead of on.
            for (String language : params.getLanguages())
                obj.put(language, "");
            obj.put("login", getRequest().getString("login"));
        } catch (JSONException e) {
            return null;
        }
        return obj;
    }
}
