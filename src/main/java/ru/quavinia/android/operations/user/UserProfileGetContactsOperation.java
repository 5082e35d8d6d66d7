/*
 * Fetches a user's contact details and packs them into a ProfileContacts, stored in the bundle
 * under profile_contacts. buildBundle pulls the optional phones array and contacts object from the
 * reply. parseContacts turns each phone entry into a ProfileContact with id, number and
 * visibility, then fills up to six named slots from the contacts object. Phones must parse
 * completely or the call fails with an APIException, while each contacts slot fails on its own and
 * is only logged.
 */
package ru.quavinia.android.operations.user;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.ProfileContact;
import ru.quavinia.android.object.ProfileContacts;
import ru.quavinia.android.operations.SingleOperation;

public final class UserProfileGetContactsOperation extends SingleOperation {

    /**
     * Log tag, set to the simple class name.
     */
    private String tag = UserProfileGetContactsOperation.class.getSimpleName();

    public UserProfileGetContactsOperation() {
        super("user/profile");
    }

    /**
     * Either argument may be null: a null phones array leaves the contact list unset, and a null
     * contacts object leaves every slot unset.
     */
    private ProfileContacts parseContacts(JSONArray phones, JSONObject contacts) throws JSONException {
        ProfileContacts profileContacts = new ProfileContacts();
        if (phones != null) {
            List<ProfileContact> phonesContacts = new LinkedList<>();
            for (int i = 0; i < phones.length(); i++) {
                // contact_id, phone and visible are required on every phone entry; one bad entry
                // throws and loses the whole list.
                JSONObject singleContact = phones.getJSONObject(i);
                ProfileContact profileContact = new ProfileContact(
                    singleContact.getInt("contact_id"), singleContact.getString("phone"),
                    singleContact.getBoolean("visible")
                );
                phonesContacts.add(profileContact);
            }
            profileContacts.setContacts(phonesContacts);
        }
        if (contacts != null) {
            try {
                // Each slot sits in its own try, so a missing key or field leaves only that slot
                // empty; the log line prints the whole contacts object.
                JSONObject facebook = contacts.getJSONObject("facebook");
                profileContacts.setParent(new ProfileContact(facebook.getInt("contact_id"), facebook.getString("contact_value")));
            } catch (JSONException e) {
                Log.d(tag, "JSON parsing error: " + contacts.toString());
            }
            try {
                JSONObject odnoklassniki = contacts.getJSONObject("odnoklassniki");
                profileContacts.setSibling(new ProfileContact(odnoklassniki.getInt("contact_id"), odnoklassniki.getString("contact_value")));
            } catch (JSONException e) {
                Log.d(tag, "JSON parsing error: " + contacts.toString());
            }
            try {
                JSONObject vk = contacts.getJSONObject("vk");
                profileContacts.setFriend(new ProfileContact(vk.getInt("contact_id"), vk.getString("contact_value")));
            } catch (JSONException e) {
                Log.d(tag, "JSON parsing error: " + contacts.toString());
            }
            try {
                JSONObject gp = contacts.getJSONObject("gp");
                profileContacts.setColleague(new ProfileContact(gp.getInt("contact_id"), gp.getString("contact_value")));
            } catch (JSONException e) {
                Log.d(tag, "JSON parsing error: " + contacts.toString());
            }
            try {
                JSONObject mr = contacts.getJSONObject("mr");
                profileContacts.setEmergencyContact(new ProfileContact(mr.getInt("contact_id"), mr.getString("contact_value")));
            } catch (JSONException e) {
                Log.d(tag, "JSON parsing error: " + contacts.toString());
            }
            try {
                JSONObject icq = contacts.getJSONObject("icq");
                profileContacts.setPartner(new ProfileContact(icq.getInt("contact_id"), icq.getString("contact_value")));
            } catch (JSONException e) {
                Log.d(tag, "JSON parsing error: " + contacts.toString());
            }
        }
        return profileContacts;
    }

    @Override
    protected Bundle buildBundle(Object response) throws CustomRequestException {
        Bundle bundle = super.buildBundle(response);
        JSONObject json;
        try {
            json = (JSONObject) response;
            JSONArray phones = null;
            // A missing or non-array phones key is swallowed and passed on as null.
            try {
                phones = json.getJSONArray("phones");
            } catch (JSONException ignore) { }
            JSONObject contacts = null;
            // Likewise, a missing contacts object becomes null, so a reply with neither key still
            // yields an empty ProfileContacts.
            try {
                contacts = json.getJSONObject("contacts");
            } catch (JSONException ignore) { }
            // Only a JSONException from the phone entries reaches the outer catch, since each
            // contacts slot catches its own.
            ProfileContacts profileContacts = parseContacts(phones, contacts);
            bundle.putParcelable("profile_contacts", profileContacts);
        } catch (JSONException e) {
            Log.d(tag, "JSONException: " + e.toString());
            e.printStackTrace();
            throw new APIException(0, "JSONException");
        }
        return bundle;
    }

    @Override
    public String getApiMethod() {
        return "get-contacts";
    }

    @Override
    public JSONObject getJsonBody() {
        JSONObject obj;
        try {
            obj = new JSONObject();
            // The body carries only the login, and a JSON failure yields a null body.
            obj.put("login", getRequest().getString("login"));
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
