/*
 * Edits a photo's album, description and flags with the "edit-photo" method. The fixed fields come
 * straight from the request, and JsonHelper.parseQueryMap turns the "additional" string into a map
 * whose entries become boolean fields.
 */
package ru.quavinia.android.operations.media;

import com.foxykeep.datadroid.requestmanager.Request;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;
import ru.quavinia.android.utils.JsonHelper;

public class PhotoEditOperation extends SingleOperation {

    public PhotoEditOperation() {
        super("user/photo");
    }

    @Override
    public String getApiMethod() {
        return "edit-photo";
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            final Request request = getRequest();
            final JSONObject object = new JSONObject();
            object.put("login", request.getString("login"));
            object.put("photo_id", request.getLong("photo_id"));
            object.put("album_id", request.getString("album_id"));
            object.put("description", request.getString("description"));
            for (Map.Entry<String, String> entry : JsonHelper.parseQueryMap(request.getString("additional")).entrySet()) {
                // Each value is compared with "on" ignoring case, so ("block_rate", "ON") becomes
                // true and any other value, including "off" or "", becomes false. Entries are put
                // after the fixed fields, so a key such as "description" would replace that field
                // with a boolean.
                if (entry.getValue().equalsIgnoreCase("on")) {
                    object.put(entry.getKey(), true);
                    continue;
                }
                object.put(entry.getKey(), false);
            }
            return object;
        } catch (JSONException e) {
            return null;
        }
    }
}
