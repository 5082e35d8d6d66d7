/*
 * Sends an image to a chat by URL instead of uploading it. The body carries photo_file_url and the
 * contact and goes through the ordinary SingleOperation path. The answer is read the same way as
 * in SendChatImageRequest, giving a parsed chat message under "message".
 */
package ru.quavinia.android.operations.media;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.requestmanager.Request;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;
import ru.quavinia.android.operations.messages.ChatOperation;

public class SendChatImageUrlRequest extends SingleOperation {

    public SendChatImageUrlRequest() {
        super("messages/chat");
    }

    @Override
    protected Bundle buildBundle(Object result) throws CustomRequestException {
        Bundle bundle = super.buildBundle(result);
        try {
            JSONObject object = (JSONObject) result;
            // If the answer has no "message" object, the JSONException is swallowed and the bundle
            // lacks that key.
            bundle.putParcelable("message", ChatOperation.parseChatMessage(object.getJSONObject("message"), getRequest()));
        } catch (JSONException ignored) {
        }
        return bundle;
    }

    @Override
    public String getApiMethod() {
        return "message-send-photo-by-url";
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            final Request request = getRequest();
            final JSONObject object = new JSONObject();
            // No file is attached here; only the photo_file_url string from the request is sent.
            object.put("photo_file_url", request.getString("photo_file_url"));
            object.put("contact", request.getString("contact"));
            return object;
        } catch (JSONException e) {
            return null;
        }
    }
}
