/*
 * Complaint form about another user, who is identified by login. The reason spinner shows the
 * complain_values string array, and causeIds turns the selected position into the server's cause
 * id. submitComplaint checks the reason and message, builds request 630, shows a confirmation
 * toast, queues the request and closes the hosting activity without waiting for the result.
 */
package ru.quavinia.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.foxykeep.datadroid.requestmanager.Request;

import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.BaseFragment;
import ru.quavinia.android.utils.ToastHelper;
import ru.twentyfouropen.android.R;

public class AbuseUserFragment extends BaseFragment {

    /**
     * The array matches R.array.complain_values by index; position 0 maps to -1, a placeholder
     * that submitComplaint rejects, so both arrays must stay the same length and order.
     */
    private static final int[] causeIds = new int[]{
            -1, 22, 24, 25, 27, 68, 28
    };

    private Spinner reasonSpinner;
    private String[] reasons;
    private TextView messageView;
    private View submitButton;
    private String login;

    public static AbuseUserFragment newInstance(String login) {
        final Bundle args = new Bundle();
        args.putString("login", login);
        final AbuseUserFragment fragment = new AbuseUserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated with no parent, so layout params from the root of fragment_abuse are not
        // applied.
        final View view = inflater.inflate(R.layout.fragment_abuse, null);

        reasonSpinner = view.findViewById(R.id.abuse_reason);
        messageView = view.findViewById(R.id.abuse_message);
        submitButton = view.findViewById(R.id.abuse_submit);

        setupActionBarIfNeeded();

        // The login comes from the arguments set in newInstance, so the fragment must be created
        // through that method.
        login = getArguments().getString("login");
        reasons = getResources().getStringArray(R.array.complain_values);

        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_text_left_item, reasons);
        reasonSpinner.setAdapter(adapter);

        submitButton.setOnClickListener(v -> {
            submitComplaint();
        });

        return view;
    }

    /**
     * Swaps the default title for the action_bar_simple custom view; the activity must have a
     * support action bar.
     */
    public void setupActionBar(AppCompatActivity activity) {
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        activity.getSupportActionBar().setDisplayShowHomeEnabled(false);

        View headerView = LayoutInflater.from(activity).inflate(R.layout.action_bar_simple, null);

        TextView title = headerView.findViewById(R.id.action_bar_title);
        title.setText(getString(R.string.complain_title));
        activity.getSupportActionBar().setCustomView(headerView);
        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

    public void setupActionBarIfNeeded() {

        if (getActivity() instanceof AppCompatActivity) {
            setupActionBar((AppCompatActivity) getActivity());
        }
    }

    void submitComplaint() {

        final int selectedPosition = reasonSpinner.getSelectedItemPosition();
        // The selected spinner position indexes causeIds directly, e.g. position 3 gives cause id
        // 25.
        final int causeId = causeIds[selectedPosition];

        if(causeId < 0) {
            ToastHelper.showErrorResId(getActivity(), R.string.choose_reason_for_complain);
            return;
        }

        final String message = messageView.getText().toString();
        // The trimmed text needs at least 4 characters, e.g. "  ok " trims to "ok" and is
        // rejected, while "spam" passes.
        if (TextUtils.isEmpty(message.trim()) || message.trim().length() < 4) {
            ToastHelper.showErrorResId(getActivity(), R.string.complain_reason_require);
            return;
        }

        final Request request = new Request(630);

        request.put("login", login);
        request.put("cause_id", causeId);
        request.put("message", message.trim());

        // getActivity returns null once the fragment is detached; in that case nothing is sent.
        final Activity activity = getActivity();
        if(activity != null) {

            // The success toast is shown before the request is even queued; DefaultRequestListener
            // handles the result, and finish closes the screen at once.
            ToastHelper.showInfoResId(activity, R.string.complaint_was_sent);
            MyLoveRequestManager.getInstance(activity).runRequest(request, new DefaultRequestListener(getActivity()));

            activity.finish();
        }
    }
}
