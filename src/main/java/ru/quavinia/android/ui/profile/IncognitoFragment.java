/*
 * Dialog shown for an incognito profile, built from four strings in its arguments: login, name,
 * gender and a can-see value. onCreate copies them into fields, onCreateView finds the views, and
 * onViewCreated chooses the message and makes the fragment the handler for all three buttons. The
 * message depends on the can-see value and the gender. The buttons close the dialog, open privacy
 * settings or open a chat by login, and each of them ends by dismissing the dialog.
 */
package ru.quavinia.android.ui.profile;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import ru.quavinia.android.ui.settings.PrivacySettingsActivity;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.UserUtil;
import ru.twentyfouropen.android.R;

public class IncognitoFragment extends DialogFragment implements View.OnClickListener {

    private View closeButton;
    private TextView messageView;
    private View writeButton;
    private View settingsButton;

    private String login;
    private String name;
    private String gender;
    /**
     * Stored under the key 'is_can_see'.
     */
    private String canSee;

    public static IncognitoFragment newInstance(String login, String name, String gender, String canSee) {
        IncognitoFragment fragment = new IncognitoFragment();
        Bundle args = new Bundle();
        args.putString("login", login);
        args.putString("name", name);
        args.putString("gender", gender);
        args.putString("is_can_see", canSee);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_incognito, null);
        closeButton = view.findViewById(R.id.close);
        messageView = (TextView) view.findViewById(R.id.message);
        writeButton = view.findViewById(R.id.write);
        settingsButton = view.findViewById(R.id.goto_settings);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(
                R.drawable.rounded_dialog
        );
        // Three cases: no can-see value gives the gendered can-see format with the name;
        // 'blur-photos' gives the gendered incognito format with the name; any other value is
        // turned into text by UserUtil.
        if (TextUtils.isEmpty(canSee)) {
            // Example: an empty value, with a gender that UserUtil reads as male, uses
            // format_incognito_can_see_m with the name filled in.
            int resId = UserUtil.isMale(gender) ? R.string.format_incognito_can_see_m : R.string.format_incognito_can_see_f;
            messageView.setText(getString(resId, name));
        } else {
            // The empty check above also catches null, so calling equals on canSee here cannot
            // throw.
            if (!canSee.equals("blur-photos")) {
                messageView.setText(UserUtil.getCanSeeText(canSee));
            } else {
                int resId = UserUtil.isMale(gender) ? R.string.format_incognito_m : R.string.format_incognito_f;
                messageView.setText(getString(resId, name));
            }
        }
        closeButton.setOnClickListener(this);
        writeButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
    }

    /**
     * Runs before onCreateView and onViewCreated, so the fields are filled by the time the message
     * is chosen; the arguments must already be set, as newInstance does.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        login = bundle.getString("login");
        name = bundle.getString("name");
        gender = bundle.getString("gender");
        canSee = bundle.getString("is_can_see");
    }

    @Override
    public void onClick(View v) {
        // Every branch ends in dismiss; the settings case reaches it by falling through into the
        // close case.
        switch (v.getId()) {
            case R.id.goto_settings:
                Context context = v.getContext();
                PrivacySettingsActivity.start(context);
                // Opening the settings also closes the dialog
            case R.id.close:
                dismiss();
                break;
            case R.id.write:
                NavigationUtils.openChatByLogin(getActivity(), login, 0);
                dismiss();
                break;
        }
    }

}
