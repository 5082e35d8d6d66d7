/*
 * Files an abuse report on a photo with the "abuse" method. The body carries the photo id, the
 * numeric abuse cause and a free-text explanation, all taken from the request.
 */
package ru.quavinia.android.operations.media;

import com.foxykeep.datadroid.requestmanager.Request;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class PhotoAbuseOperation extends SingleOperation {

    public PhotoAbuseOperation() {
        super("user/photo");
    }

    @Override
    public String getApiMethod() {
        return "abuse";
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            final Request request = getRequest();
            final JSONObject object = new JSONObject();
            object.put("photo_id", request.getLong("photo_id"));
            // abuse_cause_id is read and sent as an int, while photo_id goes as a long.
            object.put("abuse_cause_id", request.getInt("abuse_cause_id"));
            object.put("text", request.getString("text"));
            return object;
        } catch (JSONException e) {
            return null;
        }
    }
}
