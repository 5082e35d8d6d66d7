/*
 * Shows a birthday dialog built from values packed into its arguments bundle: a name, a gender
 * flag, a birthday string and an age. The factory stores them under fixed keys and onCreateView
 * inflates the layout and finds the views. onViewCreated then reads the keys back, asks UserUtil
 * for the birthday text and wires the close and send buttons. The send listener is held only in a
 * field set through a chained setter, not in the arguments.
 */
package ru.quavinia.android.ui.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import ru.quavinia.android.utils.UserUtil;
import ru.twentyfouropen.android.R;

public class BirthdayFragment extends DialogFragment {

    private TextView nameView;
    private TextView infoView;
    private View closeButton;
    private View sendButton;

    private View.OnClickListener sendListener;

    /**
     * The keys written here must match the ones read in onViewCreated; the isMale flag is stored
     * under 'is_man'.
     */
    public static BirthdayFragment newInstance(String name, boolean isMale, String birthdayTms, int age) {
        BirthdayFragment fragment = new BirthdayFragment();
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putBoolean("is_man", isMale);
        args.putString("birthday_tms", birthdayTms);
        args.putInt("age", age);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout params declared on the root element in XML
        // are not applied.
        View view = inflater.inflate(R.layout.dialog_birthday, null);
        closeButton = view.findViewById(R.id.close);
        nameView = (TextView) view.findViewById(R.id.name);
        infoView = (TextView) view.findViewById(R.id.info);
        sendButton = view.findViewById(R.id.send);
        return view;
    }

    /**
     * Returns this so the call can be chained after newInstance.
     */
    public BirthdayFragment setOnSendClickListener(View.OnClickListener sendListener) {
        this.sendListener = sendListener;
        return this;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);

        // A missing key reads back as the Bundle default: null for strings, false for the flag, 0
        // for the age.
        String name = getArguments().getString("name");
        boolean isMale = getArguments().getBoolean("is_man");
        String birthdayTms = getArguments().getString("birthday_tms");
        int age = getArguments().getInt("age");
        String birthdayInfo = UserUtil.getBirthdayText(view.getContext(), birthdayTms, isMale, age);

        closeButton.setOnClickListener(v -> dismiss());
        nameView.setText(name);
        infoView.setText(birthdayInfo);

        // setOnSendClickListener should be called before the dialog is shown, and again by the
        // host when the dialog is restored after recreation; without one, the button only
        // dismisses the dialog.
        sendButton.setOnClickListener(v -> {
            if (sendListener != null) {
                sendListener.onClick(v);
            }
            dismiss();
        });
    }

}
