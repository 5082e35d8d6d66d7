/*
 * Reads the "feedback" array of a "feedback" response, fetched with the "my-feedback" API method,
 * and stores the results under "myfeedback". Each element is converted by one UserFeedbackReader,
 * created when the operation is constructed.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.readers.UserFeedbackReader;

public class GetUserFeedbackOperation extends SingleOperation {

    private UserFeedbackReader userFeedbackReader;

    public GetUserFeedbackOperation() {
        super("feedback");
        userFeedbackReader = new UserFeedbackReader();
    }

    @Override
    protected Bundle buildBundle(Object result) throws CustomRequestException {
        Bundle bundle = super.buildBundle(result);
        try {
            JSONObject jsonObject = (JSONObject) result;
            ArrayList userFeedbacks = new ArrayList<>();
            JSONArray jsonArray = jsonObject.getJSONArray("feedback");
            int size = jsonArray.length();
            for(int i = 0;i<size;i++){
                // Each element is cast to JSONObject and handed to the reader. A JSONException
                // stops the loop and is swallowed, so the bundle then has no "myfeedback" entry at
                // all.
                userFeedbacks.add(userFeedbackReader.readUserFeedback((JSONObject)jsonArray.get(i)));
            }
            bundle.putParcelableArrayList("myfeedback", userFeedbacks);
        } catch (JSONException e) {
        }
        return bundle;
    }

    @Override
    public String getApiMethod() {
        return "my-feedback";
    }
}
