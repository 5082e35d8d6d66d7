package ru.quavinia.android.operations;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.Comet;

/**
 * Loads the long-poll settings from "util" "comet-config": "host" (may carry ":port"), "key"
 * (name of the poll's query parameter), "last_id" (first cursor), "channel_prefix" and
 * "channel_suffix" (the user's own channel suffix). They go into the bundle as a Comet under
 * "comet".
 */
public class GetCometOperation extends SingleOperation {

    public GetCometOperation() {
        super("util");
    }

    @Override
    public String getApiMethod() {
        return "comet-config";
    }

    @Override
    protected Bundle buildBundle(Object data) throws CustomRequestException {
        Bundle bundle = super.buildBundle(data);
        try {
            JSONObject json = (JSONObject) data;
            Comet comet = new Comet();
            comet.setHost(json.getString("host"));
            comet.setKey(json.getString("key"));
            comet.setLastId(json.getString("last_id"));
            comet.setChannelPrefix(json.getString("channel_prefix"));
            comet.setChannelSuffix(json.getString("channel_suffix"));
            bundle.putParcelable("comet", comet);
        } catch (JSONException | ClassCastException e) {
            throw new APIException(0, "JSONException");
        }
        return bundle;
    }
}
