/*
 * Shows a dialog with a reason text, one action button with a label resource and a close control,
 * and no title. newInstance stores the text and label in the arguments, onCreate reads them into
 * fields, and onViewCreated fills the views and wires both clicks. Callers attach close and action
 * listeners through chainable setters. Either click runs its listener and then dismisses, while
 * the back key runs the close listener without dismissing.
 */
package ru.quavinia.android.ui.chat;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import ru.twentyfouropen.android.R;

public class IncompatibleReasonDialog extends DialogFragment implements View.OnClickListener, DialogInterface.OnKeyListener {

    private int actionLabelRes;
    private TextView reasonView;
    private Button actionButton;
    private String reason;
    private View closeButton;
    private View.OnClickListener closeListener;
    private View.OnClickListener actionListener;

    /**
     * Arguments are restored when the fragment is recreated, and onCreate reads them back, so the
     * dialog should be created through this method.
     */
    public static IncompatibleReasonDialog newInstance(String reason, int actionLabelRes) {

        IncompatibleReasonDialog dialog = new IncompatibleReasonDialog();

        Bundle args = new Bundle();
        args.putString("reason", reason);
        args.putInt("action", actionLabelRes);
        dialog.setArguments(args);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.reason_dialog_fragment, null);
        closeButton = root.findViewById(R.id.close);
        reasonView = root.findViewById(R.id.reason);
        actionButton = root.findViewById(R.id.action);

        return root;
    }

    /**
     * Chainable; the listener runs on an action click, before the dialog is dismissed.
     */
    public IncompatibleReasonDialog setActionListener(View.OnClickListener actionListener) {
        this.actionListener = actionListener;
        return this;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        closeButton.setOnClickListener(this);

        // Both fields were read from the arguments in onCreate, which runs before onViewCreated.
        reasonView.setText(reason);
        actionButton.setText(actionLabelRes);
        actionButton.setOnClickListener(this);
    }

    public IncompatibleReasonDialog setCloseListener(View.OnClickListener closeListener) {
        this.closeListener = closeListener;
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();

        reason = arguments.getString("reason");
        // actionLabelRes must name a string resource, since onViewCreated passes it to setText.
        actionLabelRes = arguments.getInt("action");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature has to be requested before any content is set, which happens later
        // when the fragment attaches its view.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);
        dialog.setOnKeyListener(this);
        return dialog;
    }

    @Override
    public void onClick(View view) {
        // The close view runs the close listener and any other view (the action button) runs the
        // action listener; in both cases the dialog is dismissed afterwards.
        if (view.getId() == R.id.close) {
            if (closeListener != null) closeListener.onClick(view);
        } else {
            if (actionListener != null) actionListener.onClick(view);
        }

        dismiss();
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Back is consumed on both press and release, so default back handling does not dismiss
        // the dialog; the close listener runs once, on release.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (closeListener != null && keyEvent.getAction() == KeyEvent.ACTION_UP)
                closeListener.onClick(getView());
            return true;
        }
        return false;
    }
}
