/*
 * Requests the car firm list and turns the JSON reply into CarFirm objects, added to the bundle
 * the base operation builds.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.CarFirm;

/**
 * Loads the car firms from "info/car/firm": each "firms" entry has an "id" and a "name". The
 * list goes into the bundle under "firms".
 */
public class GetCarFirmsOperation extends SingleOperation {

    public GetCarFirmsOperation() {
        super("info/car/firm");
    }

    @Override
    protected Bundle buildBundle(Object data) throws CustomRequestException {
        Bundle bundle = super.buildBundle(data);
        try {
            // A reply that is not a JSON object, or that lacks the "firms" array, throws here and
            // ends as the same API error as a malformed entry.
            JSONArray items = ((JSONObject) data).getJSONArray("firms");
            ArrayList<CarFirm> firms = new ArrayList<CarFirm>();
            // Entries keep the server's order. An empty array still puts an empty list under
            // "firms" rather than leaving the key out.
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                CarFirm firm = new CarFirm();
                // getInt and getString throw on a missing key, so one incomplete entry fails the
                // whole list instead of being skipped.
                firm.setId(item.getInt("id"));
                firm.setName(item.getString("name"));
                firms.add(firm);
            }
            bundle.putParcelableArrayList("firms", firms);
        } catch (JSONException | ClassCastException e) {
            // The error uses code 0 and a fixed message, and the cause is not kept.
            throw new APIException(0, "JSONException");
        }
        return bundle;
    }
}
