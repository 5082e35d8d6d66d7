/*
 * Loads the hidden contacts list with the "hidden-contacts" method and converts the "contacts"
 * value of the answer into HiddenContact objects under the bundle key "contacts". buildBundle
 * accepts either a keyed object or an array and hands each entry to parseContact. A parse error
 * fails the whole request rather than returning a partial bundle. The class overrides no request
 * body.
 */
package ru.quavinia.android.operations.media;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.setting.HiddenContact;
import ru.quavinia.android.operations.SingleOperation;
import ru.quavinia.android.utils.JsonHelper;

public class HiddenContactsOperation extends SingleOperation {
    public HiddenContactsOperation() {
        super("user/photos");
    }

    /**
     * login, name, age and sex are required and throw if missing, which propagates to buildBundle;
     * the remaining fields fall back to defaults.
     */
    private HiddenContact parseContact(final JSONObject object) throws JSONException {
        boolean is_friend = false;
        try {
            // A missing or non-boolean is_friend leaves the flag false instead of failing the
            // contact.
            is_friend = object.getBoolean("is_friend");
        } catch (JSONException ignored) {

        }

        final ArrayList<String> states = new ArrayList<>();

        // A missing state key gives the contact an empty list.
        if (object.has("state")) {
            states.addAll(JsonHelper.toStringList(object.getJSONArray("state")));
        }

        // Each avatar becomes null when its key is absent or holds JSON null.
        return new HiddenContact(object.getString("login"),
                object.getString("name"),
                object.getInt("age"),
                object.getString("sex"),
                states,
                is_friend,
                (object.has("avatar_100") && !object.isNull("avatar_100")) ? object.getString("avatar_100") : null,
                (object.has("avatar_180") && !object.isNull("avatar_180")) ? object.getString("avatar_180") : null);
    }

    @Override
    protected Bundle buildBundle(Object result) throws CustomRequestException {
        final Bundle bundle = super.buildBundle(result);
        try {

            final ArrayList<HiddenContact> contacts = new ArrayList<>();
            final JSONObject jsonObject = (JSONObject) result;
            // "contacts" comes either as an object keyed by login or as an array
            final Object contactsObject = jsonObject.get("contacts");
            // When contacts is neither an object nor an array, nothing is added, but an empty list
            // is still put into the bundle.
            if (contactsObject instanceof JSONObject) {
                final JSONObject _jsonObject = (JSONObject) contactsObject;
                final Iterator<?> keys = _jsonObject.keys();

                while (keys.hasNext()) {
                    final JSONObject object = (JSONObject) _jsonObject.get((String) keys.next());
                    contacts.add(parseContact(object));
                }
            } else if (contactsObject instanceof JSONArray) {
                final JSONArray array = (JSONArray) contactsObject;
                for (int i = 0; i < array.length(); i++) {
                    contacts.add(parseContact(array.getJSONObject(i)));
                }
            }

            bundle.putParcelableArrayList("contacts", contacts);
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            // The parse error is logged and rethrown as an APIException with code 0, so the caller
            // receives a failure instead of an empty or partial list.
            throw new APIException(0, "JSONException");
        }

        return bundle;
    }

    @Override
    public String getApiMethod() {
        return "hidden-contacts";
    }
}
