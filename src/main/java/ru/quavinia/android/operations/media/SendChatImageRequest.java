/*
 * Uploads an image file into a chat through UploadOperation, which posts the file named by the
 * request's "file" entry as a multipart form. The "message" object in the answer is parsed by
 * ChatOperation.parseChatMessage and stored as a parcelable under "message".
 */
package ru.quavinia.android.operations.media;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.requestmanager.Request;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.messages.ChatOperation;

public class SendChatImageRequest extends UploadOperation {

    public SendChatImageRequest() {
        super("messages/chat");
    }

    @Override
    protected Bundle buildBundle(Object result) throws CustomRequestException {
        Bundle bundle = super.buildBundle(result);
        try {
            JSONObject object = (JSONObject) result;
            // An answer without a "message" object throws a JSONException that is swallowed, so
            // the key is left out of the bundle.
            bundle.putParcelable("message", ChatOperation.parseChatMessage(object.getJSONObject("message"), getRequest()));
        } catch (JSONException ignored) {
        }
        return bundle;
    }

    @Override
    public String getApiMethod() {
        return "message-send-photo";
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            final Request request = getRequest();
            final JSONObject object = new JSONObject();
            object.put("contact", request.getString("contact"));
            // The literal "file_name" matches the name of the multipart part that UploadOperation
            // sends the file under.
            object.put("file_name", "file_name");
            return object;
        } catch (JSONException e) {
            return null;
        }
    }
}
