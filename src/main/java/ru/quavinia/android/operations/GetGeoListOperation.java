package ru.quavinia.android.operations;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;

/**
 * Loads one geo list from "info/geo/country", "info/geo/region" or "info/geo/city" in the
 * request's "lang", for the parent id the request carries ("country" for regions, "region" for
 * cities). The ids and names go into "<kind>_ids_additional" and "<kind>_names_additional", the
 * "<kind>_top" entries first, then the other entries of "<kind>".
 */
public class GetGeoListOperation extends SingleOperation {

    private final String kind;
    private final String parentKey;

    /**
     * @param kind      "country", "region" or "city"
     * @param parentKey the request parameter holding the parent id, or null for countries
     */
    public GetGeoListOperation(String kind, String parentKey) {
        super("info/geo/" + kind);
        this.kind = kind;
        this.parentKey = parentKey;
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            JSONObject json = new JSONObject();
            json.put("lang", getRequest().getString("lang"));
            if (parentKey != null) {
                json.put(parentKey, getRequest().getString(parentKey));
            }
            return json;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected Bundle buildBundle(Object data) throws CustomRequestException {
        Bundle bundle = super.buildBundle(data);
        try {
            JSONObject result = (JSONObject) data;
            ArrayList<String> ids = new ArrayList<String>();
            ArrayList<String> names = new ArrayList<String>();
            for (String listKey : new String[]{kind + "_top", kind}) {
                JSONArray items = result.optJSONArray(listKey);
                if (items == null) {
                    continue;
                }
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    String id = item.getString(kind + "_id");
                    // An entry of the top list is not repeated from the full list.
                    if (!ids.contains(id)) {
                        ids.add(id);
                        names.add(item.getString(kind));
                    }
                }
            }
            bundle.putStringArrayList(kind + "_ids_additional", ids);
            bundle.putStringArrayList(kind + "_names_additional", names);
        } catch (JSONException | ClassCastException e) {
            throw new APIException(0, "JSONException");
        }
        return bundle;
    }
}
