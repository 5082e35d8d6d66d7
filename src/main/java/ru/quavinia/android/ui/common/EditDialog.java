/*
 * Dialog with a title, one text field and OK and Cancel buttons. OK passes the trimmed field text
 * to the listener, and both buttons dismiss. Callers set it up through the chainable setters
 * before showing it. Title, hint and initial text survive recreation through saved state, but the
 * listener does not, so after recreation OK only dismisses.
 */
package ru.quavinia.android.ui.common;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import ru.twentyfouropen.android.R;

public class EditDialog extends DialogFragment {

  public static EditDialog newInstance() {
    return new EditDialog();
  }

  private OnClickListener<String> listener;

  private EditText editText;
  private String text;
  private int hintResId = 0;
  private int titleResId;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_edit, null);
    TextView titleView = view.findViewById(R.id.title);
    // titleResId must name a real string resource. If it is left at 0, this call throws.
    titleView.setText(titleResId);
    editText = view.findViewById(R.id.field);
    // A hint id of 0 means no hint.
    if (hintResId != 0) {
      editText.setHint(hintResId);
    }
    editText.setText(text);
    if (!TextUtils.isEmpty(text)) {
      // Puts the cursor after the preset text.
      editText.setSelection(text.length());
    }
    view.findViewById(R.id.ok).setOnClickListener(v -> {
      if (listener != null) {
        // Trimmed, so "  abc " arrives as "abc" and input of only spaces arrives as an empty
        // string.
        listener.onClick(editText.getText().toString().trim());
      }
      dismiss();
    });
    view.findViewById(R.id.cancel).setOnClickListener(v -> dismiss());
    return view;
  }

  public EditDialog setListener(OnClickListener<String> listener) {
    this.listener = listener;
    return this;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("state_title_id", titleResId);
    outState.putInt("state_hint", hintResId);
    // text is the value from setText2, not the field's current contents.
    outState.putString("state_text", text);
  }

  public EditDialog setText2(String text) {
    this.text = text;
    return this;
  }

  public EditDialog setHintResId(int hintResId) {
    this.hintResId = hintResId;
    return this;
  }

  public EditDialog setTitleResId(int titleResId) {
    this.titleResId = titleResId;
    return this;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    // requestFeature must run before the dialog gets content, which is why it comes right after
    // creation.
    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);
    // DialogFragment calls onCreateDialog before onCreateView, so the restored values are in place
    // when the view is built.
    if (savedInstanceState != null) {
      titleResId = savedInstanceState.getInt("state_title_id");
      hintResId = savedInstanceState.getInt("state_hint");
      text = savedInstanceState.getString("state_text");
    }
    return dialog;
  }
}
