/*
 * Shows and edits push and email notification options. onStart fills the screen from three sources:
 * vibration and sound flags from AppPreferences, push options fetched with request 450 keyed by
 * the Firebase token, and email options from SettingsRepository. The apply menu item runs
 * saveSettings, which stores the local flags, sends a push subscribe or unsubscribe as request
 * 451, and, for a confirmed email only, sends requests 247 and 248. Spinner positions stand for
 * server codes through two parallel arrays. applyVisible, settingsLoaded and emailConfirmed gate
 * the apply item, email saving and the email controls.
 */
package ru.quavinia.android.ui.settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.requestmanager.Request;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Arrays;
import java.util.List;

import ru.quavinia.android.AppSchedulers;
import ru.quavinia.android.Injection;
import ru.quavinia.android.fragments.ProgressFragment;
import ru.quavinia.android.log.LogUtils;
import ru.quavinia.android.object.setting.NotificationSettings;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.repository.SettingsRepository;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.ServerLogger;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.vo.EmailNotifySettings;
import ru.quavinia.android.vo.EmailStatus;
import ru.quavinia.android.vo.SettingsNotifyEmail;
import ru.twentyfouropen.android.R;

public class NotificationSettingFragment extends ProgressFragment {

    public static Fragment newInstance() {
        return new NotificationSettingFragment();
    }

    /**
     * These collaborators are set in onCreate and stay null until it runs, so every loading and saving
     * method assumes onCreate has already run.
     */
    private AppSchedulers appSchedulers;
    private SettingsRepository settingsRepository;
    private AppPreferences appPreferences;

    /**
     * Holds the subscription added by loadEmailSettings; onStop calls its clear() method.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private CompoundButton pushSwitch;
    private Spinner pushMessagesSpinner;
    private Spinner pushSympathySpinner;
    private Spinner pushPhotoSpinner;
    private Spinner pushSurpriseSpinner;
    private Button resendEmailButton;
    private TextView emailNotifyText;
    private View pushNotifyGroup;
    private TextView toolbarTitle;
    private TextView emailInfoHeader;
    private TextView emailInfoMessage;
    /**
     * optionCodes and optionLabels come from two parallel string arrays: index i of one matches
     * index i of the other. That match is what lets a spinner position stand for a server code.
     */
    private List<String> optionCodes;
    private List<String> optionLabels;
    private Spinner emailMessagesSpinner;
    private CheckBox pushNewUsersCheck;
    private CheckBox pushVisitorsCheck;
    private CheckBox pushBirthdaysCheck;
    private CheckBox pushBonusesCheck;
    private CheckBox pushGiftsCheck;
    private CheckBox emailNewUsersCheck;
    private CheckBox emailVisitorsCheck;
    private CheckBox emailBirthdaysCheck;
    private CheckBox emailBonusesCheck;
    private CheckBox emailGiftsCheck;
    private CheckBox vibroCheck;
    private CheckBox soundCheck;
    private TextView emailLinkView;
    private View confirmEmailPanel;
    private View pushPanel;
    private CompoundButton emailSwitch;
    private LinearLayout emailPanel;
    /**
     * The last email settings received from the server. It stays null until loadEmailSettings gets
     * data, and saveSettings compares it with the switch to decide whether to send the block flag.
     */
    private EmailNotifySettings emailSettings;
    private Spinner emailSympathySpinner;
    private Spinner emailPhotoSpinner;
    private Spinner emailSurpriseSpinner;
    /**
     * settingsLoaded turns true only after email settings have been applied to the views, so
     * saveEmailSettings never sends control values the user was never shown. emailConfirmed
     * follows the server's confirmation flag and decides whether the email section is editable.
     * applyVisible drives the apply menu item.
     */
    private boolean settingsLoaded = false;
    private boolean emailConfirmed = false;
    private boolean applyVisible = false;
    private boolean pushSettingsLoaded = false;

    /**
     * Runs first in onStart, before any server data arrives. The panels follow the switches' current
     * checked state, while vibration and sound come straight from AppPreferences, the only values
     * here that never go to the server.
     */
    private void restoreLocalSettings() {
        setPushEnabled(pushSwitch.isChecked());
        vibroCheck.setChecked(appPreferences.isVibrationEnabled());
        soundCheck.setChecked(appPreferences.isSoundEnabled());
        setEmailEnabled(emailSwitch.isChecked());
    }


    /**
     * Listener for the save requests. Its onRequestFinished shows settings_was_changed and finishes the Activity
     * returned by getActivity() when that is non-null, so whichever save completes first closes the screen.
     * onRequestFailed only delegates to DefaultRequestListener.
     */
    class SaveSettingsRequestListener extends DefaultRequestListener {

        public SaveSettingsRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestFailed() {
            super.onRequestFailed();
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            super.onRequestFinished(request, resultData);
            ToastHelper.showMessageResId(getActivity(), R.string.settings_was_changed);
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * Shows progress, then subscribes to getEmailNotifySettings with the io and mainThread
     * schedulers from appSchedulers. The first lambda records emailSettings and emailConfirmed
     * even when isAdded() is false, but touches views and sets settingsLoaded only when isAdded() holds. A
     * response without data just ends loading; an error ends loading and logs the exception.
     */
    private void loadEmailSettings() {
        onLoadingStarted();
        disposables.add(settingsRepository.getEmailNotifySettings().subscribeOn(appSchedulers.getIoScheduler())
                .observeOn(appSchedulers.getMainScheduler())
                .subscribe(response -> {
                    SettingsNotifyEmail settings = response.getData();
                    if (settings != null) {
                        emailSettings = settings.getSettings();
                        EmailStatus status = settings.getStatus();
                        // Set before applyEmailSettings runs, because setEmailEnabled reads
                        // emailConfirmed to choose between the editable options panel and the
                        // confirmation panel.
                        emailConfirmed = !settings.isConfirmationRequired();
                        if (isAdded()) {
                            onLoadingFinished();
                            if (status != null) {
                                showEmailStatus(status);
                            }
                            applyEmailSettings(emailSettings);
                            settingsLoaded = true;
                        }
                    } else {
                        if (isAdded()) {
                            onLoadingFinished();
                        }
                    }
                }, e -> {
                    if (isAdded()) {
                        onLoadingFinished();
                    }
                    LogUtils.logException(e);
                })
        );
    }

    /**
     * Waits for the Firebase instance id result and sends its getToken() value as push_token in request
     * 450. The reply's "settings" parcelable is applied only if isAdded() still holds when it arrives.
     */
    private void loadPushSettings() {
        FirebaseInstanceId.getInstance()
                .getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        Request r = new Request(450);
                        r.put("push_token", instanceIdResult.getToken());
                        MyLoveRequestManager.getInstance(getActivity()).execute(r, new DefaultRequestListener(getActivity()) {
                            @Override
                            public void onRequestFinished(Request request, Bundle resultData) {
                                super.onRequestFinished(request, resultData);
                                if (isAdded()) {
                                    NotificationSettings response = resultData.getParcelable("settings");
                                    applyPushSettings(response);
                                    pushSettingsLoaded = true;
                                }
                            }

                            @Override
                            public void onRequestCustomError(Request request, Bundle resultData) {
                                super.onRequestCustomError(request, resultData);
                                // No push settings are stored for this token (never subscribed or
                                // unsubscribed), so none can be overwritten and the switch may
                                // subscribe it.
                                pushSettingsLoaded = true;
                            }
                        });
                    }
                });
    }

    /**
     * getContainerId and getProgressId return the R.id.content and R.id.progress ids of this
     * layout to ProgressFragment.
     */
    @Override
    protected int getContainerId() {
        return R.id.content;
    }

    @Override
    protected int getProgressId() {
        return R.id.progress;
    }

    /**
     * Hides the apply item while a load runs. applyVisible is cleared and the menu of the Activity
     * from getActivity() is invalidated so it is rebuilt with the new flag; the null check covers getActivity()
     * returning null.
     */
    @Override
    protected void onLoadingStarted() {
        super.onLoadingStarted();
        applyVisible = false;
        Activity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    /**
     * Counterpart of onLoadingStarted: the apply item comes back once loading ends, on both the
     * success and the error path of loadEmailSettings.
     */
    @Override
    protected void onLoadingFinished() {
        super.onLoadingFinished();
        applyVisible = true;
        Activity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    /**
     * Sends request 451 with the current token and push_action "unsubscribe". Unlike subscribePush
     * it carries no option values, and the preference records "unsubscribe" before the server
     * answers.
     */
    private void unsubscribePush() {
        Request r = new Request(451);
        Task<InstanceIdResult> task = FirebaseInstanceId.getInstance().getInstanceId();
        task.addOnSuccessListener((OnSuccessListener<InstanceIdResult>) instanceIdResult -> {
            r.put("push_token", instanceIdResult.getToken());
            r.put("push_action", "unsubscribe");
            appPreferences.setPushAction("unsubscribe");
            MyLoveRequestManager.getInstance(getActivity()).execute(r, new SaveSettingsRequestListener(getActivity()));
        });
    }

    /**
     * Runs from the apply item. Vibration and sound are stored at once. Push is sent once push
     * settings have loaded, as a subscribe or an unsubscribe depending on the switch. Email requests go out only when
     * emailConfirmed is true.
     */
    private void saveSettings() {

        appPreferences.setVibrationEnabled(vibroCheck.isChecked());
        appPreferences.setSoundEnabled(soundCheck.isChecked());

        if (pushSettingsLoaded) {
            if (pushSwitch.isChecked()) {
                subscribePush();
            } else {
                unsubscribePush();
            }
        }

        if (emailConfirmed) {
            if (emailSwitch.isChecked()) {
                saveEmailSettings();
            }

            // Example: the server reported email enabled and the user turned the switch off, so
            // true != false and setEmailBlocked(true) is sent. Turning on a disabled email sends
            // setEmailBlocked(false) alongside saveEmailSettings. While emailSettings is still
            // null, nothing is sent.
            boolean hasEmailChanges = emailSettings != null && emailSettings.isEnabled() != emailSwitch.isChecked();
            if (hasEmailChanges) {
                setEmailBlocked(!emailSwitch.isChecked());
            }
        }
    }

    /**
     * Builds NotificationSettings from the email spinners and checkboxes and sends it as request
     * 247. It returns without sending while settingsLoaded is false, so a save made before the
     * email load finished cannot overwrite server values with untouched controls.
     */
    private void saveEmailSettings() {
        if (!settingsLoaded) {
            return;
        }
        NotificationSettings settings = new NotificationSettings();
        settings.setMessages(getOptionCode(emailMessagesSpinner)); //Новые сообщения
        settings.setSympathy(getOptionCode(emailSympathySpinner)); //Новая симпатия
        settings.setCommentPhoto(getOptionCode(emailPhotoSpinner)); //Новый комментарий или фото
        settings.setSurprise(getOptionCode(emailSurpriseSpinner)); //Новый сюрприз
        settings.setNewUsers(emailNewUsersCheck.isChecked()); //Новые анкеты
        settings.setBirthdays(emailBirthdaysCheck.isChecked()); //Дни рождения
        settings.setVisitors(emailVisitorsCheck.isChecked()); //Новые посетители
        settings.setBonuses(emailBonusesCheck.isChecked()); //Новые бонусы
        settings.setGifts(emailGiftsCheck.isChecked()); //Новые подарки

        Request r = new Request(247);
        r.put("settings", settings);
        MyLoveRequestManager.getInstance(getActivity()).execute(r, new SaveSettingsRequestListener(getActivity()));
    }

    /**
     * Runs once the token task succeeds. Every push option goes both into request 451 under its
     * push_ key and into AppPreferences, so the preferences mirror what was sent even before the
     * server replies. On failure the exception is always logged, while the server log entry and
     * the toast appear only if isAdded() holds.
     */
    private void subscribePush() {
        Task<InstanceIdResult> task = FirebaseInstanceId.getInstance().getInstanceId();
        task.addOnSuccessListener((OnSuccessListener<InstanceIdResult>) instanceIdResult -> {
            Request r = new Request(451);
            r.put("push_token", instanceIdResult.getToken());
            r.put("push_action", "subscribe");
            appPreferences.setPushAction("subscribe");
            r.put("push_message", getOptionCode(pushMessagesSpinner));
            appPreferences.setPushMessage(getOptionCode(pushMessagesSpinner));
            r.put("push_sympathy", getOptionCode(pushSympathySpinner));
            appPreferences.setPushSympathy(getOptionCode(pushSympathySpinner));
            r.put("push_comment_photo", getOptionCode(pushPhotoSpinner));
            appPreferences.setPushCommentPhoto(getOptionCode(pushPhotoSpinner));
            r.put("push_surprise", getOptionCode(pushSurpriseSpinner));
            appPreferences.setPushSurprise(getOptionCode(pushSurpriseSpinner));
            r.put("push_visitors", pushVisitorsCheck.isChecked());
            appPreferences.setPushVisitors(pushVisitorsCheck.isChecked());
            r.put("push_peoples", pushNewUsersCheck.isChecked());
            appPreferences.setPushPeoples(pushNewUsersCheck.isChecked());
            r.put("push_birthday", pushBirthdaysCheck.isChecked());
            appPreferences.setPushBirthday(pushBirthdaysCheck.isChecked());
            r.put("push_site_bonus", pushBonusesCheck.isChecked());
            appPreferences.setPushSiteBonus(pushBonusesCheck.isChecked());
            r.put("push_site_gift", pushGiftsCheck.isChecked());
            appPreferences.setPushSiteGift(pushGiftsCheck.isChecked());
            MyLoveRequestManager.getInstance(getActivity()).execute(r, new SaveSettingsRequestListener(getActivity()));
        });
        task.addOnFailureListener((OnFailureListener) e -> {
            if (isAdded()) {
                ServerLogger.logError("savePushSettings: " + e.getMessage());
                Toast.makeText(getContext(), R.string.set_push_settings_failure, Toast.LENGTH_SHORT).show();
            }
            LogUtils.logException(e);
        });
    }

    /**
     * Maps a spinner position to its server code through optionCodes. For example, with the third
     * label selected the position is 2, and the result is optionCodes.get(2). This assumes both
     * arrays have the same order and length.
     */
    private String getOptionCode(Spinner spinner) {
        return optionCodes.get(spinner.getSelectedItemPosition());
    }

    /**
     * Reverse of getOptionCode: a code listed third in notify_options_codes gives indexOf 2 and
     * selects position 2. A code that is not in the list, null included, gives -1 and leaves the
     * spinner as it was.
     */
    private void selectOption(Spinner spinner, String optionCode) {
        int pos = optionCodes.indexOf(optionCode);
        if (pos > -1) {
            spinner.setSelection(pos);
        }
    }

    /**
     * Push is on unless isPushDisabled is true. setPushEnabled is also called directly because
     * setChecked fires the switch listener only when the checked state actually changes.
     */
    private void applyPushSettings(NotificationSettings settings) {
        pushSwitch.setChecked(!settings.isPushDisabled());
        setPushEnabled(!settings.isPushDisabled());
        selectOption(pushMessagesSpinner, settings.getMessages());
        selectOption(pushSympathySpinner, settings.getSympathy());
        selectOption(pushPhotoSpinner, settings.getCommentPhoto());
        selectOption(pushSurpriseSpinner, settings.getSurprise());
        pushNewUsersCheck.setChecked(settings.isNewUsers());
        pushVisitorsCheck.setChecked(settings.isVisitors());
        pushBirthdaysCheck.setChecked(settings.isBirthdays());
        pushBonusesCheck.setChecked(settings.isBonuses());
        pushGiftsCheck.setChecked(settings.isGifts());
    }

    /**
     * Follows the same pattern as applyPushSettings for the email section. setEmailEnabled still
     * shows the confirmation panel instead of the options whenever emailConfirmed is false.
     */
    private void applyEmailSettings(EmailNotifySettings settings) {
        emailSwitch.setChecked(settings.isEnabled()); //Оповещение по Email
        setEmailEnabled(settings.isEnabled()); //Оповещение по email
        selectOption(emailMessagesSpinner, settings.getMessages()); //Новые сообщения
        selectOption(emailSympathySpinner, settings.getSympathy()); //Новая симпатия
        selectOption(emailPhotoSpinner, settings.getCommentPhoto()); //Новый комментарий или фото
        selectOption(emailSurpriseSpinner, settings.getSurprise()); //Новый сюрприз
        emailNewUsersCheck.setChecked(settings.isNewUsers()); //Новые анкеты
        emailVisitorsCheck.setChecked(settings.isVisitors()); //Новые посетители
        emailBirthdaysCheck.setChecked(settings.isBirthdays()); //Дни рождения
        emailBonusesCheck.setChecked(settings.isBonuses()); //Новые бонусы
        emailGiftsCheck.setChecked(settings.isGifts()); //Новые подарки
    }

    /**
     * Codes 0 and 5 show the fixed confirm_email texts and hide the resend button; when a mail
     * service link is present, tapping the email line opens it. Any other code shows the server
     * message as the header (null clears it) and turns the button into a shortcut to
     * EmailSettingsActivity. The email line appears only if the status carries an address.
     */
    private void showEmailStatus(EmailStatus status) {
        if (status.getCode() == 0 || status.getCode() == 5) {
            resendEmailButton.setVisibility(View.GONE);
            emailInfoHeader.setText(getResources().getString(R.string.confirm_email_header));
            emailInfoMessage.setVisibility(View.VISIBLE);
            emailInfoMessage.setText(getResources().getString(R.string.confirm_email_description));
            if (!TextUtils.isEmpty(status.getMailServiceLink())) {
                emailLinkView.setOnClickListener(v -> {
                    try {
                        // The link is used without a scheme of its own, so "https:" is prefixed; a
                        // value that begins with // therefore becomes a full https address. If no
                        // app can view it, an error toast is shown and the exception is passed to
                        // Crashlytics.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("https:%s", status.getMailServiceLink()))));
                    } catch (ActivityNotFoundException e) {
                        ToastHelper.showErrorResId(getContext(), R.string.message_email_app_not_founded);
                        Crashlytics.logException(e);
                    }
                });
            }
        } else {
            String header = !TextUtils.isEmpty(status.getMessage()) ? status.getMessage() : null;
            emailInfoHeader.setText(header);
            emailInfoMessage.setVisibility(View.GONE);
            resendEmailButton.setVisibility(View.VISIBLE);
            resendEmailButton.setText(getString(R.string.settings_email));
            resendEmailButton.setOnClickListener(v -> {
                EmailSettingsActivity.start(getContext());
            });
        }

        if (!TextUtils.isEmpty(status.getEmail())) {
            emailLinkView.setVisibility(View.VISIBLE);
            emailLinkView.setText(getResources().getString(R.string.current_email_with_param, status.getEmail()));
        } else {
            emailLinkView.setVisibility(View.GONE);
        }
    }

    /**
     * Installs the layout's toolbar through the activity from getActivity(). That activity must be an
     * AppCompatActivity, or the cast throws.
     */
    private void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.settings_notification);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }

    /**
     * Sends request 248 with block_email. It uses a plain DefaultRequestListener, so its success
     * neither shows a message nor closes the screen.
     */
    private void setEmailBlocked(boolean value) {
        Request request = new Request(248);
        request.put("block_email", value);
        MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()));
    }

    /**
     * Inflates the layout and looks up every control. All eight spinners share optionLabels, so onCreate
     * must have filled that list before this runs. The switch listeners only toggle panels and
     * save nothing.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_notification, container, false);
        setupToolbar(view);

        pushSwitch = view.findViewById(R.id.push_switch);
        pushSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> setPushEnabled(isChecked));
        pushNotifyGroup = view.findViewById(R.id.push_notify);
        pushPanel = view.findViewById(R.id.push_notification_panel);
        pushNewUsersCheck = view.findViewById(R.id.push_settings_new_users);
        pushVisitorsCheck = view.findViewById(R.id.push_settings_new_visitors);
        pushBirthdaysCheck = view.findViewById(R.id.push_settings_new_birthdays);
        pushBonusesCheck = view.findViewById(R.id.push_settings_new_bonuses);
        pushGiftsCheck = view.findViewById(R.id.push_settings_new_gifts);


        pushMessagesSpinner = view.findViewById(R.id.push_settings_new_messages);
        setOptions(pushMessagesSpinner, optionLabels);
        pushSympathySpinner = view.findViewById(R.id.push_settings_new_sympathy);
        setOptions(pushSympathySpinner, optionLabels);
        pushPhotoSpinner = view.findViewById(R.id.push_settings_new_photo);
        setOptions(pushPhotoSpinner, optionLabels);
        pushSurpriseSpinner = view.findViewById(R.id.push_settings_new_surprise);
        setOptions(pushSurpriseSpinner, optionLabels);

        vibroCheck = view.findViewById(R.id.settings_vibro);
        soundCheck = view.findViewById(R.id.settings_sound);

        confirmEmailPanel = view.findViewById(R.id.confirm_email_notification);
        emailInfoHeader = confirmEmailPanel.findViewById(R.id.info_header);
        emailInfoMessage = confirmEmailPanel.findViewById(R.id.info_message);
        emailLinkView = confirmEmailPanel.findViewById(R.id.email_link);
        resendEmailButton = confirmEmailPanel.findViewById(R.id.resend_email);
        emailSwitch = view.findViewById(R.id.email_switch);
        emailSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> setEmailEnabled(isChecked));
        emailNotifyText = view.findViewById(R.id.email_notify);
        emailPanel = view.findViewById(R.id.email_notification_panel);
        emailNewUsersCheck = view.findViewById(R.id.email_settings_new_users);
        emailVisitorsCheck = view.findViewById(R.id.email_settings_new_visitors);
        emailBirthdaysCheck = view.findViewById(R.id.email_settings_new_birthdays);
        emailBonusesCheck = view.findViewById(R.id.email_settings_new_bonuses);
        emailGiftsCheck = view.findViewById(R.id.email_settings_new_gifts);

        emailMessagesSpinner = view.findViewById(R.id.email_settings_new_messages);
        setOptions(emailMessagesSpinner, optionLabels);
        emailSympathySpinner = view.findViewById(R.id.email_settings_new_sympathy);
        setOptions(emailSympathySpinner, optionLabels);
        emailPhotoSpinner = view.findViewById(R.id.email_settings_new_photo);
        setOptions(emailPhotoSpinner, optionLabels);
        emailSurpriseSpinner = view.findViewById(R.id.email_settings_new_surprise);
        setOptions(emailSurpriseSpinner, optionLabels);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.apply_menu, menu);
    }

    public void setOptions(Spinner spinner, List<String> data) {
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_text_left_item, data);
        typeAdapter.setDropDownViewResource(R.layout.spinner_text_left_item);
        spinner.setAdapter(typeAdapter);
    }

    /**
     * Reads the current applyVisible. It shows or hides the apply item, and when the item is
     * hidden it widens the toolbar title's right padding from base_16dp to base_72dp.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.apply);
        item.setVisible(applyVisible);
        int toolbarPaddingRight = applyVisible ? getResources().getDimensionPixelSize(R.dimen.base_16dp) : getResources().getDimensionPixelSize(R.dimen.base_72dp);
        ViewCompat.setPaddingRelative(toolbarTitle, 0, 0, toolbarPaddingRight, 0);
    }

    /**
     * Home finishes the activity without saving, and apply runs saveSettings. Any other id falls
     * through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                return true;
            case R.id.apply:
                saveSettings();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Prepares the collaborators and the two parallel option lists; onCreateView and every save
     * path rely on these fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        appSchedulers = Injection.getAppSchedulers();
        settingsRepository = Injection.getSettingsRepository();
        appPreferences = AppPreferences.getInstance();

        optionCodes = Arrays.asList(getResources().getStringArray(R.array.notify_options_codes));
        optionLabels = Arrays.asList(getResources().getStringArray(R.array.notify_options));
    }

    /**
     * Each time onStart runs, the screen is reset from the switches and local preferences, then both
     * loads start again. Their results then overwrite the controls with stored server values.
     */
    @Override
    public void onStart() {
        super.onStart();
        restoreLocalSettings();
        loadPushSettings();
        loadEmailSettings();
    }

    /**
     * Calls disposables.clear() on the subscription added by loadEmailSettings. The push request and
     * the Firebase callbacks are not held in disposables, which is why they guard their view work
     * with isAdded().
     */
    @Override
    public void onStop() {
        super.onStop();
        disposables.clear();
    }

    /**
     * With a confirmed email the switch is usable, and enabled toggles between the options panel
     * and the email_notify text. Without confirmation the argument is ignored: the switch is
     * disabled and only the text and the confirmation panel are shown.
     */
    public void setEmailEnabled(boolean enabled) {
        if (emailConfirmed) {
            emailSwitch.setEnabled(true);
            emailPanel.setVisibility(enabled ? View.VISIBLE : View.GONE);
            emailNotifyText.setVisibility(enabled ? View.GONE : View.VISIBLE);
            confirmEmailPanel.setVisibility(View.GONE);
        } else {
            emailSwitch.setEnabled(false);
            emailPanel.setVisibility(View.GONE);
            emailNotifyText.setVisibility(View.VISIBLE);
            confirmEmailPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Exactly one of the push_notify group and the push options panel is visible: the panel when
     * enabled, the group otherwise.
     */
    private void setPushEnabled(boolean enabled) {
        pushNotifyGroup.setVisibility(enabled ? View.GONE : View.VISIBLE);
        pushPanel.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }
}
