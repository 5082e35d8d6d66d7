/*
 * Sends a password change from two fields. The apply menu item runs savePassword, which requires
 * both fields to be non-empty, then shows the progress and sends both values with a
 * PasswordRequestListener; home closes the host activity. The listener's success path shows a
 * toast and finishes the activity, and its error paths hide the progress before the base listener
 * handles them.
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
import ru.twentyfouropen.android.R;

/**
 * Change of the account password: sends the old and the new password (request 246). The new
 * password takes effect once the link sent to the account e-mail is opened.
 */
public class SettingsPasswordEditFragment extends BaseFragment {

    /**
     * Bound in onCreateView; the listener reads them when the reply comes, so they must exist
     * before savePassword runs.
     */
    private EditText oldPasswordField;
    private EditText newPasswordField;
    private View progressView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for the apply item to be added and for its clicks to reach onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_password, container, false);
        oldPasswordField = view.findViewById(R.id.old_password);
        newPasswordField = view.findViewById(R.id.new_password);
        progressView = view.findViewById(R.id.progress);

        // Same toolbar setup as the e-mail screen: the host must be an AppCompatActivity, and the
        // up arrow comes back as android.R.id.home.
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(R.string.settings_password);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return view;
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
                getActivity().finish();
                return true;
            case R.id.apply:
                savePassword();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void savePassword() {
        // Passwords are not trimmed, so spaces count as characters, and a field holding only
        // spaces passes the emptiness check.
        String oldPassword = oldPasswordField.getText().toString();
        String newPassword = newPasswordField.getText().toString();
        // Fields are checked in order and the first empty one stops the save, so with both empty
        // only the old field shows an error.
        if (TextUtils.isEmpty(oldPassword)) {
            oldPasswordField.setError(getString(R.string.input_password));
            return;
        }
        if (TextUtils.isEmpty(newPassword)) {
            newPasswordField.setError(getString(R.string.input_password));
            return;
        }

        Request request = new Request(246);
        request.put("old_password", oldPassword);
        request.put("new_password", newPassword);
        // Hidden again by each of the four outcome callbacks of PasswordRequestListener.
        progressView.setVisibility(View.VISIBLE);
        MyLoveRequestManager.getInstance(getActivity()).execute(request, new PasswordRequestListener(getActivity()));
    }

    /**
     * Hides the progress whatever the outcome; on success tells that the instruction was sent and
     * closes the screen, on field errors puts each on its field.
     */
    class PasswordRequestListener extends DefaultRequestListener {

        PasswordRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            // The base call runs before the progress is hidden and before the activity is
            // finished.
            super.onRequestFinished(request, resultData);
            progressView.setVisibility(View.GONE);
            // Null once the fragment is detached; then the toast and finish are skipped, but the
            // progress was already hidden.
            if (getActivity() != null) {
                ToastHelper.showInfoResId(getActivity(), R.string.instruction_was_sent);
                getActivity().finish();
            }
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
            for (Map.Entry<String, Object> error : errors.entrySet()) {
                // Only the key old_password goes to the old field; new_password and any other key
                // land on the new field, and a later error replaces an earlier one on the same
                // field.
                EditText field = "old_password".equals(error.getKey()) ? oldPasswordField : newPasswordField;
                field.setError(String.valueOf(error.getValue()));
            }
        }
    }
}
