package ru.quavinia.android.operations;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONObject;

/**
 * Loads the running competition from "util" "competition": its "title" and "url" go into the
 * bundle as "competition_title" and "competition_url". With no competition (no "title", or an
 * empty result) the bundle stays empty.
 */
public class GetCompetitionOperation extends SingleOperation {

    public GetCompetitionOperation() {
        super("util");
    }

    @Override
    public String getApiMethod() {
        return "competition";
    }

    @Override
    protected Bundle buildBundle(Object data) throws CustomRequestException {
        Bundle bundle = super.buildBundle(data);
        if (data instanceof JSONObject && ((JSONObject) data).has("title")) {
            JSONObject json = (JSONObject) data;
            bundle.putString("competition_title", json.optString("title"));
            bundle.putString("competition_url", json.optString("url"));
        }
        return bundle;
    }
}
