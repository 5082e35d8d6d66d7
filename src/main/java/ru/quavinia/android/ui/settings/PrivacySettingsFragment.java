/*
 * Shows the user's privacy settings as two toggles and a link to the chat filter screen, and saves
 * them from the toolbar's apply item. On each resume it loads the current settings from the
 * settings repository on an IO thread and applies them on the main thread. Pausing clears the
 * shared CompositeDisposable, which cancels any load or save still running. The search toggle is
 * shown as the inverse of the server's hidden-from-search flag, both when reading and when
 * writing. A successful save copies the search choice into AppPreferences and closes the activity.
 */
package ru.quavinia.android.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import ru.quavinia.android.Injection;
import ru.quavinia.android.api.ApiResponse;
import ru.quavinia.android.api.ErrorApi;
import ru.quavinia.android.log.LogUtils;
import ru.quavinia.android.repository.SettingsRepository;
import ru.quavinia.android.ui.chat.ChatFilterActivity;
import ru.quavinia.android.ui.common.BaseFragment;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.vo.Privacy;
import ru.twentyfouropen.android.R;

public class PrivacySettingsFragment extends BaseFragment {

    /**
     * Checked means the user is visible in search, the opposite of Privacy's hidden-from-search
     * flag.
     */
    private CompoundButton searchToggle;

    private CompoundButton incognitoToggle;
    private View chatFilterView;
    /**
     * Holds the load and save subscriptions; it is cleared rather than disposed in onPause, so it
     * can still accept new subscriptions on the next resume.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Set in onActivityCreated, which runs before onResume, so loadPrivacy finds it already
     * assigned.
     */
    private SettingsRepository settingsRepository;

    private void loadPrivacy() {
        // Every call adds a new subscription. Errors raised by the stream itself go to
        // LogUtils::logException instead of the ApiResponse error toast.
        disposables.add(settingsRepository.getPrivacySettings()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiResponse<Privacy>() {
                    @Override
                    protected void onSuccess(Privacy privacy) {
                        // The response can arrive after the fragment is detached, so views are
                        // touched only while isAdded() holds.
                        if (PrivacySettingsFragment.this.isAdded()) {
                            applyPrivacy(privacy);
                        }
                    }

                    @Override
                    protected void onError(ErrorApi errorApi) {
                        ToastHelper.showError(PrivacySettingsFragment.this.getContext(), errorApi.getMessage());
                    }
                }, LogUtils::logException));
    }

    private void applyPrivacy(Privacy privacy) {
        // Inverts the server flag: hiddenFromSearch true leaves the toggle unchecked, and false
        // checks it.
        searchToggle.setChecked(!privacy.isHiddenFromSearch());
        incognitoToggle.setChecked(privacy.isIncognito());
    }

    private void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        TextView titleTv = toolbar.findViewById(R.id.toolbar_title);
        titleTv.setText(R.string.privacy);
        // ViewCompat applies the padding at the end side, which follows the layout direction
        // instead of always being the right side.
        ViewCompat.setPaddingRelative(titleTv, 0, 0, getResources().getDimensionPixelSize(R.dimen.base_16dp), 0);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // Registering the toolbar as the support action bar routes its up arrow to
        // onOptionsItemSelected as android.R.id.home.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }

    private void savePrivacy() {
        // Sends the inverse of the search toggle as the hidden flag, so a checked toggle sends
        // false; this mirrors applyPrivacy.
        disposables.add(settingsRepository.updateSettings(!searchToggle.isChecked(), incognitoToggle.isChecked())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiResponse<Object>() {
                    @Override
                    protected void onSuccess(Object o) {
                        if (PrivacySettingsFragment.this.isAdded()) {
                            // Stores the visible-in-search value locally only after the server has
                            // accepted the change.
                            AppPreferences.getInstance().setInSearch(searchToggle.isChecked());
                            ToastHelper.showInfoResId(PrivacySettingsFragment.this.getContext(), R.string.settings_was_changed);
                            // Closing happens only on success; on error the screen stays open so
                            // the user can try again.
                            PrivacySettingsFragment.this.getActivity().finish();
                        }
                    }

                    @Override
                    protected void onError(ErrorApi errorApi) {
                        ToastHelper.showError(PrivacySettingsFragment.this.getContext(), errorApi.getMessage());
                    }
                }, LogUtils::logException));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_privacy_settings, container, false);
        chatFilterView = root.findViewById(R.id.chat_filter);
        searchToggle = root.findViewById(R.id.is_search);
        incognitoToggle = root.findViewById(R.id.incognito_mode);
        setupToolbar(root);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called, so the apply item would not appear.
        setHasOptionsMenu(true);
        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.apply_menu, menu);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        chatFilterView.setOnClickListener(v -> ChatFilterActivity.start(getContext()));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        settingsRepository = Injection.getSettingsRepository();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                return true;
            case R.id.apply:
                // Saves whatever the toggles show at this moment, even if the initial load has not
                // filled them yet.
                savePrivacy();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A save still running at pause time never reaches onSuccess, so the preference is not
        // updated and the activity is not finished.
        disposables.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from the chat filter screen or another app resets
        // the toggles to the server values and drops unsaved changes.
        loadPrivacy();
    }

}
