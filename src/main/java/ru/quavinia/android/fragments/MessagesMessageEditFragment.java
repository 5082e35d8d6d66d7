/*
 * Edits one chat message through a single-field form. newInstance packs muid and the original html
 * into the arguments, and onCreateView restores muid and fills the field. save trims and checks
 * the text and sends it once. EditRequestListener clears the saving flag on every outcome and, on
 * success, passes the result back through the activity before finishing it.
 */
package ru.quavinia.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.foxykeep.datadroid.requestmanager.Request;

import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.ToastHelper;
import ru.twentyfouropen.android.R;

/**
 * Edits the text of one own chat message. The message html is shown as plain text (line breaks as
 * new lines); saving sends request 309 (ChatMessageEditOperation, messages/chat#message-edit) and, on
 * success, returns muid and the new htmlText to the caller of MessageEditActivity.
 */
public class MessagesMessageEditFragment extends Fragment {

    private long muid;
    private EditText messageField;
    /**
     * True while a request is in flight; set in save and cleared by each of the three listener
     * callbacks.
     */
    private boolean saving = false;

    public static Fragment newInstance(long muid, String htmlText) {
        Bundle args = new Bundle();
        args.putLong("muid", muid);
        args.putString("htmlText", htmlText);

        MessagesMessageEditFragment fragment = new MessagesMessageEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_message_edit, container, false);
        messageField = root.findViewById(R.id.message_field);
        root.findViewById(R.id.send_button).setOnClickListener(v -> save());

        Bundle args = getArguments();
        muid = args.getLong("muid");
        // Only on first creation; after recreation the field keeps what the user typed instead of
        // reverting to the original.
        if (savedInstanceState == null) {
            String htmlText = args.getString("htmlText");
            messageField.setText(htmlText == null ? "" : Html.fromHtml(htmlText).toString().trim());
        }
        return root;
    }

    private void save() {
        String text = messageField.getText().toString().trim();
        // Whitespace-only input trims to empty and is rejected with a toast before any request is
        // built.
        if (TextUtils.isEmpty(text)) {
            ToastHelper.showErrorResId(getActivity(), R.string.please_enter_message);
            return;
        }
        // Checked after validation, so an empty field still shows its error while a send is
        // pending.
        if (saving) {
            return;
        }
        saving = true;

        Request request = new Request(309);
        request.put("muid", muid);
        request.put("text", text);
        MyLoveRequestManager.getInstance(getActivity()).execute(request, new EditRequestListener(getActivity()));
    }

    private class EditRequestListener extends DefaultRequestListener {

        private EditRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestFailed() {
            super.onRequestFailed();
            saving = false;
        }

        @Override
        public void onRequestCustomError(Request request, Bundle resultData) {
            super.onRequestCustomError(request, resultData);
            saving = false;
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            super.onRequestFinished(request, resultData);
            // Cleared before the activity check, so the flag is reset even when the fragment is
            // detached.
            saving = false;

            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            // The server answers with the stored text; without it the sent text is kept.
            String text = resultData != null && resultData.getString("text") != null
                    ? resultData.getString("text")
                    : request.getString("text").replace("\n", "<br>");
            activity.setResult(Activity.RESULT_OK, new Intent()
                    .putExtra("muid", muid)
                    .putExtra("htmlText", text));
            activity.finish();
        }
    }
}
