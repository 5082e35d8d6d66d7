/*
 * Dialog fragment that shows one message and up to two buttons, configured through chained setters
 * before it is shown. onCreateView fills the layout from the fields, and each button runs its
 * listener, if one is set, and then dismisses. Message and button texts go into the state bundle
 * and are read back in onCreateDialog, which the framework runs before onCreateView, so a
 * recreated dialog shows the same texts. Listeners live only in fields and are not put in the
 * bundle.
 */
package ru.quavinia.android.ui.common;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import ru.twentyfouropen.android.R;

public class QuestionDialog extends DialogFragment {

    private int messageId = 0;

    private String message = null;

    private int positiveTextId = 0;

    private int negativeTextId = 0;

    private View.OnClickListener positiveListener;

    private View.OnClickListener negativeListener;

    public static QuestionDialog newInstance() {
        return new QuestionDialog();
    }

    public int getLayoutId() {
        return R.layout.dialog_question;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout params on the root of dialog_question are not
        // applied.
        View view = inflater.inflate(getLayoutId(), null);
        TextView title = view.findViewById(R.id.title);
        // A nonempty string message takes precedence, and a null or empty one falls back to the
        // messageId resource.
        if (!TextUtils.isEmpty(message)) {
            title.setText(message);
        } else {
            title.setText(messageId);
        }
        Button btnOk = view.findViewById(R.id.ok);
        // A button is shown only for a positive text resource id, so the default 0 hides it. Its
        // click listener is attached either way, but a GONE button cannot be tapped.
        if (positiveTextId > 0) {
            btnOk.setVisibility(View.VISIBLE);
            btnOk.setText(positiveTextId);
        } else {
            btnOk.setVisibility(View.GONE);
        }
        btnOk.setOnClickListener(v1 -> {
            if (positiveListener != null) {
                positiveListener.onClick(v1);
            }
            // Dismisses after the listener whether or not one was set, so any visible button
            // closes the dialog.
            dismiss();
        });
        Button btnCancel = view.findViewById(R.id.cancel);
        if (negativeTextId > 0) {
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setText(negativeTextId);
        } else {
            btnCancel.setVisibility(View.GONE);
        }
        btnCancel.setOnClickListener(v -> {
            if (negativeListener != null) {
                negativeListener.onClick(v);
            }
            dismiss();
        });

        return view;
    }

    public QuestionDialog setNegativeButton(int textId, View.OnClickListener negativeListener) {
        this.negativeTextId = textId;
        this.negativeListener = negativeListener;
        return this;
    }

    public QuestionDialog setPositiveButton(int textId, View.OnClickListener positiveListener) {
        this.positiveTextId = textId;
        this.positiveListener = positiveListener;
        return this;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("message_id", messageId);
        outState.putString("message", message);
        outState.putInt("text_positive_id", positiveTextId);
        outState.putInt("text_negative_id", negativeTextId);
    }

    /**
     * Setting the string clears the resource id, and setMessageId does the reverse, so whichever
     * setter ran last decides what onCreateView shows.
     */
    public QuestionDialog setMessage(String message) {
        this.message = message;
        this.messageId = 0;
        return this;
    }

    public QuestionDialog setMessage(int messageId) {
        return setMessageId(messageId);
    }

    public QuestionDialog setMessageId(int messageId) {
        this.messageId = messageId;
        this.message = null;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // requestFeature has to run before the window gets its content, which is why it is done
        // here, on the fresh dialog, before the fragment installs its view.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);

        // Restores the four keys written in onSaveInstanceState, using the same key strings. On a
        // first creation the bundle is null and the setter values stay.
        if (savedInstanceState != null) {
            messageId = savedInstanceState.getInt("message_id");
            message = savedInstanceState.getString("message");
            positiveTextId = savedInstanceState.getInt("text_positive_id");
            negativeTextId = savedInstanceState.getInt("text_negative_id");
        }
        return dialog;
    }
}
