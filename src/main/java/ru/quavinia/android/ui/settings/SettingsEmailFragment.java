/*
 * Shows the account's e-mail state and sends a new address. onViewCreated starts the load request
 * with the progress view visible, and its listener writes the current and pending addresses into
 * the two text views if the fragment is still added. The apply menu item checks the typed address
 * and sends it; on success it shows a toast and finishes the host activity. Both requests go
 * through EmailRequestListener, which hides the progress in each outcome and puts server field
 * errors on the one input field; the anonymous subclasses run their own steps after its
 * onRequestFinished.
 */
package ru.quavinia.android.ui.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.foxykeep.datadroid.requestmanager.Request;

import java.util.Map;

import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.BaseFragment;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.network.EmailUtils;
import ru.twentyfouropen.android.R;

/**
 * Change of the account e-mail. Shows the current address and a change still waiting for
 * confirmation (request 241), and sends the new address (request 242); the change takes effect
 * once the link sent to it is opened.
 */
public class SettingsEmailFragment extends BaseFragment {

    /**
     * Bound in onCreateView and read by the request listeners, so a request must not start before
     * the view is created.
     */
    private TextView currentEmailView;
    private TextView newEmailView;
    private EditText emailField;
    private View progressView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment gets no onCreateOptionsMenu or onOptionsItemSelected calls,
        // and the apply item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_email, container, false);
        currentEmailView = view.findViewById(R.id.current_email);
        newEmailView = view.findViewById(R.id.new_email);
        emailField = view.findViewById(R.id.email);
        progressView = view.findViewById(R.id.progress);

        // The casts need the host to be an AppCompatActivity; home-as-up makes the back arrow
        // arrive as android.R.id.home in onOptionsItemSelected.
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(R.string.settings_email);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has bound the fields that the load listener writes to.
        loadEmailSettings();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.apply_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Closes the whole host activity rather than popping this fragment.
                getActivity().finish();
                return true;
            case R.id.apply:
                saveEmail();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void loadEmailSettings() {
        progressView.setVisibility(View.VISIBLE);
        MyLoveRequestManager.getInstance(getActivity()).execute(new Request(241),
                new EmailRequestListener(getActivity()) {
                    @Override
                    public void onRequestFinished(Request request, Bundle resultData) {
                        // The base call comes first, so the progress is hidden even when the
                        // fragment is no longer added.
                        super.onRequestFinished(request, resultData);
                        // The reply can arrive after the fragment was detached; getString on a
                        // detached fragment throws IllegalStateException, so nothing is updated
                        // then.
                        if (!isAdded()) {
                            return;
                        }
                        currentEmailView.setText(resultData.getString("old_email"));
                        // A pending change is shown only while the server still reports one.
                        String newEmail = resultData.getString("new_email");
                        newEmailView.setVisibility(TextUtils.isEmpty(newEmail) ? View.GONE : View.VISIBLE);
                        newEmailView.setText(getString(R.string.settings_email_pending, newEmail));
                    }
                });
    }

    private void saveEmail() {
        // Trimmed before both the check and the request, so surrounding spaces are neither
        // validated nor sent.
        String email = emailField.getText().toString().trim();
        // An invalid address only marks the field; no request is sent and the progress stays
        // hidden.
        if (!EmailUtils.isValidEmail(email)) {
            emailField.setError(getString(R.string.input_correct_email));
            return;
        }

        Request request = new Request(242);
        request.put("new_email", email);
        // Shown before execute and hidden by whichever EmailRequestListener callback ends the
        // request.
        progressView.setVisibility(View.VISIBLE);
        MyLoveRequestManager.getInstance(getActivity()).execute(request,
                new EmailRequestListener(getActivity()) {
                    @Override
                    public void onRequestFinished(Request request, Bundle resultData) {
                        super.onRequestFinished(request, resultData);
                        // getActivity is null once the fragment is detached, and then there is no
                        // toast and no activity to finish.
                        if (getActivity() != null) {
                            ToastHelper.showInfoResId(getActivity(), R.string.instruction_was_sent);
                            getActivity().finish();
                        }
                    }
                });
    }

    /**
     * Hides the progress whatever the outcome, and puts the server's field errors on the e-mail
     * field.
     */
    class EmailRequestListener extends DefaultRequestListener {

        EmailRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            super.onRequestFinished(request, resultData);
            progressView.setVisibility(View.GONE);
        }

        @Override
        public void onRequestCustomError(Request request, Bundle resultData) {
            progressView.setVisibility(View.GONE);
            super.onRequestCustomError(request, resultData);
        }

        @Override
        public void onRequestConnectionError(Request request, int errorCode) {
            progressView.setVisibility(View.GONE);
            super.onRequestConnectionError(request, errorCode);
        }

        @Override
        public void onRequestDataError(Request request) {
            progressView.setVisibility(View.GONE);
            super.onRequestDataError(request);
        }

        @Override
        public void onErrorsReceived(Map<String, Object> errors) {
            // There is only one input, so every error goes on the e-mail field, and each setError
            // replaces the one before; with two errors only the one iterated last stays visible.
            for (Object error : errors.values()) {
                emailField.setError(String.valueOf(error));
            }
        }
    }
}
