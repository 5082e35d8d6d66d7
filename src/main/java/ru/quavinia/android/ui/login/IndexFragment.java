/*
 * Drives the sign-in screen: a login tab and a registration tab that swap panels, social sign-in
 * buttons, an agreement line with clickable links, and a settings dialog opened by tapping the
 * logo. Password login and registration go through IndexViewModel, whose LiveData responses are
 * observed in onActivityCreated and turned into field errors, toasts or completion through
 * AuthHelper. Social sign-in sends request-manager requests of type 700, either with an OAuth code
 * returned by AuthWebActivity or with a VK profile fetched after VKSdk login, and resends them
 * with an e-mail or a chosen login when the server's error map asks for one. A stored UTM key,
 * checked on every onStart, triggers a separate key login. The network flag, the preferences and
 * one CompositeDisposable are shared across lifecycle callbacks: prefs is assigned in
 * onActivityCreated before onStart and onResume use it, and subscriptions are cleared in onPause
 * and re-registered in onResume.
 */
package ru.quavinia.android.ui.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Annotation;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.requestmanager.Request;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKList;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import ru.quavinia.android.Injection;
import ru.quavinia.android.activities.AuthWebActivity;
import ru.quavinia.android.activities.RestoreAccountActivity;
import ru.quavinia.android.activities.RestorePasswordActivity;
import ru.quavinia.android.activities.TermOfUseActivity;
import ru.quavinia.android.api.ErrorApi;
import ru.quavinia.android.api.vo.LoginError;
import ru.quavinia.android.api.vo.RegistrationError;
import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.ProgressFragment;
import ru.quavinia.android.ui.feedback.FeedbackCategoriesUnauthActivity;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.utils.AndroidUtils;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.AppViewsHelper;
import ru.quavinia.android.utils.AuthHelper;
import ru.quavinia.android.utils.ErrorResetTextWatcher;
import ru.quavinia.android.utils.LangHelper;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.broadcast.RxReceivers;
import ru.quavinia.android.utils.network.ConnectionUtil;
import ru.quavinia.android.utils.network.EmailUtils;
import ru.quavinia.android.vo.Login;
import ru.quavinia.android.vo.Registration;
import ru.twentyfouropen.android.R;

/**
 * Keeps its instance across configuration changes through setRetainInstance in onActivityCreated,
 * so non-view state such as pendingEmail, vkUser and logoTapCount survives rotation while the view
 * fields are rebound in onCreateView; it also acts as the editor-action listener for all four text
 * fields.
 */
public class IndexFragment extends ProgressFragment implements TextView.OnEditorActionListener {

    /**
     * Preferences singleton, null until onActivityCreated assigns it, so the tab logic,
     * checkUtmAuth (from onStart) and the settings dialog all rely on running after that point.
     */
    private AppPreferences prefs;
    /**
     * Starts false and is set only by the connectivity broadcast subscription, so both validate
     * methods refuse to submit until a broadcast has arrived and reported a connection.
     */
    private boolean networkAvailable;
    /**
     * Holds the connectivity subscription and the UTM timer; clear() rather than dispose() is used
     * in onPause and onDestroyView so the same container still accepts new subscriptions on the
     * next onResume or onStart.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    // Last e-mail entered in the social auth e-mail dialog
    String pendingEmail = "";

    /**
     * View references filled in onCreateView and replaced on each view creation; onViewCreated and
     * the later handlers dereference them without null checks, so the layout has to provide every
     * id.
     */
    @Nullable
    private ImageView logoView;
    @Nullable
    private RadioButton loginTab;
    @Nullable
    private RadioButton registrationTab;
    @Nullable
    private ViewGroup loginPanel;
    @Nullable
    private TextInputLayout loginLayout;
    @Nullable
    private EditText loginField;
    @Nullable
    private TextInputLayout passwordLayout;
    @Nullable
    private EditText passwordField;
    @Nullable
    private TextView passwordQuestionView;
    @Nullable
    private View submitLoginButton;

    @Nullable
    private ViewGroup registrationPanel;
    @Nullable
    private TextInputLayout nameLayout;
    @Nullable
    private EditText nameField;
    @Nullable
    private TextInputLayout emailLayout;
    @Nullable
    private EditText emailField;
    @Nullable
    private View submitRegistrationButton;

    /**
     * Its caption switches between the login and sign-up texts whenever the tab changes.
     */
    @Nullable
    private TextView orLabel;

    /**
     * Shows the agreement text with the clickable privacy and terms spans built in onViewCreated.
     */
    @Nullable
    private TextView termOfUseView;

    // Social Buttons
    @Nullable
    private View vkButton;
    @Nullable
    private View mailButton;
    @Nullable
    private View okButton;
    @Nullable
    private View fbButton;
    @Nullable
    private View gpButton;

    /**
     * Scrolled by showFieldError so the bottom edge of the failing field comes into view.
     */
    @Nullable
    private View scrollView;

    /**
     * Created in onActivityCreated; receives the login and registration input and exposes the
     * LiveData responses observed there.
     */
    private IndexViewModel viewModel;

    /**
     * Counts logo taps; the fifth opens the settings dialog when the package check passes, and the
     * count is reset only after that dialog is shown.
     */
    private int logoTapCount;


    /**
     * Permissions requested by VKSdk.login in loginWithVk.
     */
    private static final String[] vkScopes = new String[]{
            "notify",
            "photos",
            "email"
    };

    /**
     * Set to the first user of the users.get response right before loginWithVkProfile is called
     * with it.
     */
    private VKApiUserFull vkUser;

    /**
     * Returns the stored API base URL, or a fixed default when none is saved; used only to prefill
     * the settings dialog.
     */
    private String getApiUrl() {
        String apiUrl = prefs.getApiUrl();
        if (apiUrl == null) apiUrl = "https://api.datingservice.example";
        return apiUrl;
    }

    /**
     * Returns the stored debug session value, or a fixed default when none is saved; like
     * getApiUrl it only prefills the settings dialog.
     */
    private String getDebugSession() {
        String debugSession = prefs.getDebugSession();
        if (debugSession == null) debugSession = "PHPSTORM";
        return debugSession;
    }

    /**
     * Subscribes to connectivity-change broadcasts and recomputes networkAvailable from
     * ConnectionUtil on each one, showing a toast whenever the result is disconnected. It is
     * called from onResume and cleared by onPause, so the flag only updates while the fragment is
     * resumed.
     */
    private void registerConnectivityReceiver() {
        Disposable disposable = RxReceivers.observeBroadcasts(
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), getActivity())
                .subscribe(intent -> {
                    networkAvailable = ConnectionUtil.isConnected(getActivity());
                    if (!networkAvailable) {
                        ToastHelper.showInfoResId(getActivity(), R.string.error_network);
                    }
                }, Throwable::printStackTrace);
        // Added to the shared container so the clear() in onPause unregisters it.
        disposables.add(disposable);
    }

    /**
     * Logs in right away with a stored UTM key if one exists; otherwise it checks once more after
     * two seconds, on the main thread. This runs on every onStart, and loginWithAuthKey calls
     * prefs.clearAuth after each server answer.
     */
    private void checkUtmAuth() {
        String auth = prefs.getUtmAuthKey();
        if (!TextUtils.isEmpty(auth)) {
            loginWithAuthKey(getActivity(), auth, "utm");
        } else {
            // The timer subscription lives in disposables, so a pause within the two seconds
            // cancels the second check.
            disposables.add(Observable.timer(2L, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> {
                        // The timer can fire after the fragment is detached, when getActivity()
                        // would return null, so the late check is skipped then.
                        if (!isAdded()) return;
                        String auth2 = prefs.getUtmAuthKey();
                        if (!TextUtils.isEmpty(auth2)) {
                            // The method tag marks this delayed attempt apart from the immediate
                            // one in the logged login event.
                            loginWithAuthKey(getActivity(), auth2, "utm2");
                        }
                    }, Crashlytics::logException));
        }
    }

    /**
     * Sends request type 19 carrying the key through the request manager and shows a progress
     * message until any outcome. On success the response bundle goes to AuthHelper.loginWithBundle
     * and a login event with the given method tag is logged; on a custom error the server's
     * error_message is toasted. Both of those paths call prefs.clearAuth.
     */
    private void loginWithAuthKey(final Activity activity, String authKey, final String method) {
        showProgressMessage(getString(R.string.login_in_progress));
        final Request request = new Request(19);
        request.put("auth_key", authKey);

        MyLoveRequestManager.getInstance(activity)
                .execute(request, new DefaultRequestListener(activity, false) {

                    @Override
                    public void onRequestFailed() {
                        super.onRequestFailed();
                        // The callback may arrive after the fragment is detached, so the progress
                        // UI is touched only while it is added.
                        if (isAdded()) {
                            dismissProgress();
                        }
                    }

                    @Override
                    public void onRequestCustomError(Request request, Bundle errors) {
                        super.onRequestCustomError(request, errors);
                        // Uses the activity captured at call time rather than getActivity(), which
                        // can be null by the time the answer arrives.
                        ToastHelper.showError(activity, errors.getString("error_message"));
                        prefs.clearAuth();
                        if (isAdded()) {
                            dismissProgress();
                        }
                    }

                    @Override
                    public void onRequestFinished(Request request, Bundle data) {
                        super.onRequestFinished(request, data);
                        AuthHelper.loginWithBundle(activity, data);
                        AnalyticsUtils.logEvent("login", Param.of("method", method));
                        prefs.clearAuth();
                        if (isAdded()) {
                            dismissProgress();
                        }
                    }

                });
    }

    /**
     * Re-selects the stored tab by clicking its radio button, which runs that button's listener
     * (showLoginTab or showRegistrationTab) and so also saves the tab. A stored 0 is treated as
     * login; any value other than 0, 100 or 101 leaves both tabs untouched and writes nothing.
     */
    public void restoreSelectedTab() {
        RadioButton radioButton = null;
        // 100 is the login tab, 101 the registration tab
        int tab = 100;
        if (prefs.getSelectedTab() == 0
                || prefs.getSelectedTab() == 100) {
            radioButton = loginTab;
        } else if (prefs.getSelectedTab() == 101) {
            radioButton = registrationTab;
            tab = 101;
        }
        if (radioButton != null) {
            // performClick fires the listener set in onViewCreated, so this has to run after
            // onViewCreated.
            radioButton.performClick();
            // Writes the normalized value back, so a stored 0 becomes 100.
            prefs.setSelectedTab(tab);
        }
    }

    /**
     * Shows panelTo and hides panelFrom with slide animations, choosing the animation pair by
     * which panel is the target; any other target does nothing. Visibility changes at once, and
     * the animations only affect how that change looks.
     */
    private void switchPanels(@Nullable View panelTo, @Nullable View panelFrom) {
        if (panelTo == registrationPanel) {
            Animation animationLeft = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.move_left);
            Animation animationRight = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.move_right);

            // For the registration target the old panel starts its animation before being hidden,
            // and the new panel is made visible before it animates in.
            panelFrom.startAnimation(animationRight);
            panelFrom.setVisibility(View.GONE);
            panelTo.setVisibility(View.VISIBLE);
            panelTo.startAnimation(animationLeft);
        } else if (panelTo == loginPanel) {
            panelTo.setVisibility(View.VISIBLE);
            Animation animationRight = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.slide_right);
            Animation animationLeft = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.slide_left);

            panelTo.startAnimation(animationRight);
            panelFrom.startAnimation(animationLeft);
            panelFrom.setVisibility(View.GONE);

        }
    }

    /**
     * Enables and sets the error on the layout, focuses the field, scrolls to its bottom and
     * shakes it. The work is posted to the scroll view's queue, so it runs on a later main-thread
     * pass rather than inside the caller, and callers return at once.
     */
    private void showFieldError(final TextInputLayout textInputLayout, final View errorField, final String errorMessage) {
        scrollView.post(() -> {
            textInputLayout.setErrorEnabled(true);
            textInputLayout.setError(errorMessage);
            errorField.requestFocus();
            scrollView.scrollTo(0, errorField.getBottom());
            errorField.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake_animation));
        });
    }

    private static boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Clears earlier errors, then checks in order for an empty login, an empty password and no
     * network. The first failure shows its error and returns false, so at most one field error
     * appears per submit; the login's format is not checked here.
     */
    private boolean validateLoginFields(String email, String password) {
        loginLayout.setErrorEnabled(false);
        passwordLayout.setErrorEnabled(false);

        if (TextUtils.isEmpty(email)) {
            showFieldError(loginLayout, loginField, getString(R.string.login_require));
            return false;
        }

        if (TextUtils.isEmpty(password)) {
            showFieldError(passwordLayout, passwordField, getString(R.string.password_require));
            return false;
        }

        // Relies on the flag kept by the connectivity subscription rather than querying the
        // connection now.
        if (!networkAvailable) {
            ToastHelper.showInfo(getActivity(), getString(R.string.error_network));
            return false;
        }

        return true;
    }

    /**
     * Same pattern as validateLoginFields for the sign-up form: an empty name, then the e-mail
     * format through isValidEmail, then the network, stopping at the first failure.
     */
    private boolean validateRegistrationFields(String email, String name) {
        nameLayout.setErrorEnabled(false);
        emailLayout.setErrorEnabled(false);

        if (TextUtils.isEmpty(name)) {
            showFieldError(nameLayout, nameField, getString(R.string.name_require));
            return false;
        }

        if (!isValidEmail(email)) {
            showFieldError(emailLayout, emailField, getString(R.string.email_require));
            return false;
        }

        if (!networkAvailable) {
            ToastHelper.showInfoResId(getActivity(), R.string.error_network);
            return false;
        }

        return true;
    }

    /**
     * Only inflates the layout, binds the view fields and attaches the watchers; click and editor
     * listeners are wired in onViewCreated and the tab state is set in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_index, container, false);

        scrollView = view.findViewById(R.id.main_scroll_view);
        logoView = view.findViewById(R.id.index_logo);

        loginTab = view.findViewById(R.id.login_tab);
        registrationTab = view.findViewById(R.id.registration_tab);

        loginPanel = view.findViewById(R.id.login_panel);
        loginLayout = view.findViewById(R.id.login_layout);
        loginField = view.findViewById(R.id.login_login);
        passwordLayout = view.findViewById(R.id.password_layout);
        passwordField = view.findViewById(R.id.login_password);
        passwordQuestionView = view.findViewById(R.id.login_password_question);

        registrationPanel = view.findViewById(R.id.registration_panel);
        nameLayout = view.findViewById(R.id.name_input);
        nameField = view.findViewById(R.id.signup_name);
        emailLayout = view.findViewById(R.id.email_layout);
        emailField = view.findViewById(R.id.signup_email);

        submitLoginButton = view.findViewById(R.id.submit_login);
        submitRegistrationButton = view.findViewById(R.id.submit_registration);
        termOfUseView = view.findViewById(R.id.term_of_use);

        orLabel = view.findViewById(R.id.or_label);

        vkButton = view.findViewById(R.id.btn_vk);
        mailButton = view.findViewById(R.id.btn_mail);
        okButton = view.findViewById(R.id.btn_ok);
        fbButton = view.findViewById(R.id.btn_fb);
        gpButton = view.findViewById(R.id.btn_gp);

        // Each field's watcher is bound to the layout that shows that field's errors.
        loginField.addTextChangedListener(new ErrorResetTextWatcher(loginLayout));
        passwordField.addTextChangedListener(new ErrorResetTextWatcher(passwordLayout));
        emailField.addTextChangedListener(new ErrorResetTextWatcher(emailLayout));
        nameField.addTextChangedListener(new ErrorResetTextWatcher(nameLayout));

        return view;
    }

    /**
     * Routes activity results. VKSdk.onActivityResult is asked first, and when it returns true the
     * VK callbacks handle the result and nothing else runs. Otherwise an OK result with code 2,
     * the code the social buttons pass to AuthWebActivity.start, continues the OAuth login; code 1
     * opens the navigation screen on tab 0 and finishes the host activity; anything else goes to
     * the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken result) {
                // Progress stays up while the VK profile is fetched with users.get.
                showProgress();

                VKRequest request = VKApi.users().get(VKParameters.from("fields", "id, first_name, last_name, email, sex, bdate, city, country, photos"));
                // Lets the SDK make up to 10 attempts at users.get before onError; attemptFailed
                // is left empty, so intermediate failures stay silent.
                request.attempts = 10;
                request.executeWithListener(new VKRequest.VKRequestListener() {
                    @Override
                    public void attemptFailed(VKRequest request, int completed, int total) {
                    }

                    @Override
                    public void onError(VKError error) {
                        dismissProgress();
                        String errorMessage = error.errorMessage;
                        ToastHelper.showError(getActivity(), errorMessage);
                    }

                    @Override
                    public void onComplete(VKResponse response) {
                        dismissProgress();

                        // The parsed user list is read at index 0; the access token and the e-mail
                        // from the VK result go to loginWithVkProfile, which sends that e-mail as
                        // the email field.
                        vkUser = ((VKList<VKApiUserFull>) response.parsedModel).get(0);
                        loginWithVkProfile(vkUser, result.accessToken, result.email, null);
                    }
                });
            }

            @Override
            public void onError(VKError error) {
                // A failed or cancelled VK login only shows the cancel message; no progress
                // spinner was shown on this path.
                String errorMessage = getResources().getString(R.string.vk_auth_canceled);
                ToastHelper.showError(getContext(), errorMessage);
            }
        })) return;

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                Activity activity = getActivity();
                if (activity != null) {
                    NavigationActivity.startOnTab(activity, 0);
                    activity.finish();
                }
                return;
            } else if (requestCode == 2) {
                // AuthWebActivity returns the authorization code, the state and the service code
                // as extras; email and login start as null and are filled in by later retries.
                String state = data.getStringExtra("state");
                String socialService = data.getStringExtra("service");
                String authCode = data.getStringExtra("code");
                loginWithOAuthCode(authCode, state, socialService, null, null);
                return;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Wires the tab buttons, the restore links, the agreement spans, the submit and social buttons
     * and the editor listeners once the view exists.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loginTab.setOnClickListener(view1 -> showLoginTab());
        registrationTab.setOnClickListener(view1 -> showRegistrationTab());

        passwordQuestionView.setOnClickListener(view1 -> openFeedback());
        view.findViewById(R.id.login_restore_password).setOnClickListener(view1 ->
                getActivity().startActivity(new Intent(getActivity(), RestorePasswordActivity.class)));
        view.findViewById(R.id.login_restore_account).setOnClickListener(view1 ->
                getActivity().startActivity(new Intent(getActivity(), RestoreAccountActivity.class)));

        // getText keeps the annotation spans from the string resource, which a plain String would
        // drop; each span whose key is action gets a clickable span over the same range.
        SpannableString s = new SpannableString(getText(R.string.term_of_use_agree));
        Annotation[] annotations = s.getSpans(0, s.length(), Annotation.class);
        for (Annotation annotation : annotations) {
            String actionName = annotation.getKey();
            // Only annotations keyed action are handled, and any others stay plain text.
            if (!actionName.equals("action")) continue;
            String action = annotation.getValue();
            ClickableSpan cs = null;
            switch (action) {
                case "privacy":
                    cs = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            // The privacy link opens TermOfUseActivity with 2, and the terms link
                            // below opens it with 1.
                            TermOfUseActivity.start(widget.getContext(), 2);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(true);
                        }
                    };
                    break;
                case "terms":
                    cs = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            TermOfUseActivity.start(widget.getContext(), 1);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(true);
                        }
                    };
                    break;
            }
            // An unknown action value gets no span and stays unclickable.
            if (cs == null) continue;
            // The clickable span covers exactly the annotated range, and SPAN_EXCLUSIVE_EXCLUSIVE
            // keeps it from growing when text is inserted at its edges.
            s.setSpan(cs, s.getSpanStart(annotation), s.getSpanEnd(annotation),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        termOfUseView.setText(s);
        // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        termOfUseView.setMovementMethod(LinkMovementMethod.getInstance());

        submitLoginButton.setOnClickListener(view1 -> submitLogin());
        submitRegistrationButton.setOnClickListener(view1 -> submitRegistration());

        vkButton.setOnClickListener(view1 -> loginWithVk());
        mailButton.setOnClickListener(view1 -> loginWithMailRu());
        okButton.setOnClickListener(view1 -> loginWithOk());
        fbButton.setOnClickListener(view1 -> loginWithFacebook());
        gpButton.setOnClickListener(view1 -> loginWithGooglePlus());

        nameField.setOnEditorActionListener(this);
        // When the registration e-mail field loses focus holding non-blank text, the trimmed value
        // is pushed to the view model through setRegisterPassword, the same setter
        // submitRegistration passes the e-mail to.
        emailField.setOnFocusChangeListener((v, hasFocus) -> {
            String email = emailField.getText().toString().trim();
            if (!hasFocus
                    && !TextUtils.isEmpty(email)) {
                viewModel.setRegisterPassword(email);
            }
        });
        emailField.setOnEditorActionListener(this);
        loginField.setOnEditorActionListener(this);
        passwordField.setOnEditorActionListener(this);
    }

    /**
     * Switches to the login panel, saves 100 as the tab and prefills the login field with the last
     * stored login, cursor at its end; an empty stored login leaves the field as it is.
     */
    void showLoginTab() {
        switchPanels(loginPanel, registrationPanel);
        saveTab(100);
        orLabel.setText(R.string.or_login_with);
        String login = prefs.getLastLogin();
        if (!TextUtils.isEmpty(login)) {
            loginField.setText(login);
            loginField.setSelection(login.length());
        }
    }

    /**
     * Switches to the registration panel and saves 101; no field is prefilled here.
     */
    void showRegistrationTab() {
        switchPanels(registrationPanel, loginPanel);
        saveTab(101);
        orLabel.setText(R.string.or_sign_up_with);
    }

    /**
     * Passes the trimmed login and the raw password to the view model before validation, so it
     * holds the latest input even when validation fails. triggerLogin runs only after validation
     * passes, and its outcome arrives through the login-response observer.
     */
    void submitLogin() {
        String email = loginField.getText().toString().trim();
        String password = passwordField.getText().toString();

        viewModel.setLoginEmail(email);
        viewModel.setLoginPassword(password);

        if (validateLoginFields(email, password)) {
            viewModel.triggerLogin();
        }
    }

    /**
     * Reads the trimmed e-mail and the raw name, falls back to a default partner id when none is
     * stored, and hands the values to the view model setters. When validation passes it shows
     * progress and triggers registration; the result comes back through the registration-response
     * observer, which dismisses the progress.
     */
    void submitRegistration() {
        String email = emailField.getText().toString().trim();
        String name = nameField.getText().toString();

        String pid = prefs.getPartnerId();
        if (TextUtils.isEmpty(pid)) pid = "default:datingservice.example";

        viewModel.setRegisterEmail(name);
        viewModel.setRegisterPassword(email);
        viewModel.setRegisterName(pid);

        if (validateRegistrationFields(email, name)) {
            showProgressMessage(getString(R.string.registration_action));
            viewModel.triggerRegistration();
            // Stores the login tab, so a later start after a sign-up attempt opens on login.
            prefs.setSelectedTab(100);
        }
    }

    /* -------------------------------- Social auth -------------------------------- */

    void loginWithVk() {
        // Only the progress text is set here; the spinner appears once the VK result reaches
        // onActivityResult.
        setProgressMessageRes(R.string.login_in_progress);
        VKSdk.login(getActivity(), vkScopes);
    }

    void loginWithMailRu() {
        setProgressMessageRes(R.string.login_in_progress);
        // Request code 2 makes onActivityResult route the returned code to loginWithOAuthCode; the
        // string argument names the service for AuthWebActivity.
        AuthWebActivity.start(this, "mr", 2);
    }

    void loginWithOk() {
        setProgressMessageRes(R.string.login_in_progress);
        // Same flow as loginWithMailRu with a different service code.
        AuthWebActivity.start(this, "ok", 2);
    }

    void loginWithFacebook() {
        setProgressMessageRes(R.string.login_in_progress);
        AuthWebActivity.start(this, "fb", 2);
    }

    void loginWithGooglePlus() {
        setProgressMessageRes(R.string.login_in_progress);
        AuthWebActivity.start(this, "gp", 2);
    }

    /* -------------------------------- End social auth -------------------------------- */

    void openFeedback() {
        // Opens the feedback categories screen for users who are not signed in; it is reached from
        // the password-question link.
        getActivity().startActivity(FeedbackCategoriesUnauthActivity.createIntent(getActivity()));
    }

    /**
     * The one place that writes the tab preference for the panel switches.
     */
    void saveTab(int tab) {
        prefs.setSelectedTab(tab);
    }

    /**
     * Callback for the e-mail and login-choice dialogs, given the value the user accepted.
     */
    interface OnAcceptListener {
        void onAccept(String email);
    }

    /**
     * Request listener for social login that turns server error maps into two prompts: a missing
     * e-mail and a choice among several logins. The two subclasses in this class implement the
     * prompts by resending the request with the value the user picks.
     */
    public abstract class OAuthRequestListener extends DefaultRequestListener {

        public OAuthRequestListener(Context context) {
            super(context);
        }

        /**
         * Dismisses progress, reads the optional uinfo JSON for a display name, then dispatches on
         * the keys present, so when both email and login exist both prompts start. For example,
         * with login "x" and logins "[\"a\",\"b\"]", the list parses to a and b and
         * onLoginChoiceRequired gets "x", a null name and those two logins.
         */
        @Override
        public void onErrorsReceived(Map<String, Object> errors) {
            dismissProgress();

            Gson gson = new Gson();
            String userName = null;

            // Only the name field of uinfo is used; it goes into the prompt message.
            if (errors.containsKey("uinfo")) {
                String uinfoStr = (String) errors.get("uinfo");
                UInfo uinfo = gson.fromJson(uinfoStr, UInfo.class);
                userName = uinfo.name;
            }

            if (errors.containsKey("email")) {
                onEmailRequired((String) errors.get("email"), userName);
            }

            if (errors.containsKey("login")) {
                String login = (String) errors.get("login");

                // The logins value is itself a JSON array string, so it is parsed a second time
                // with a list TypeToken.
                String loginsStr = (String) errors.get("logins");

                List<String> loginsList = gson.fromJson(loginsStr,
                        new TypeToken<List<String>>() {
                        }.getType());
                String[] logins = loginsList.toArray(new String[loginsList.size()]);
                onLoginChoiceRequired(login, userName, logins);
            }
        }

        public abstract void onEmailRequired(String email, String userName);

        public abstract void onLoginChoiceRequired(String login, String userName, String[] logins);

        /**
         * Gson target for the uinfo JSON; fields map through their SerializedName values, so
         * renaming a Java field keeps parsing intact while changing an annotation does not.
         */
        class UInfo {
            @SerializedName("user_id")
            Long userId;

            @SerializedName("email")
            String email;

            @SerializedName("name")
            String name;

            @SerializedName("sex")
            String sex;

            @SerializedName("birth")
            Long birth;

            @SerializedName("photo_url")
            String photoUrl;

            @SerializedName("avatar_url")
            String avatarUrl;

            @SerializedName("lang")
            String lang;
        }
    }

    /**
     * Reverses a dot-separated date and joins the parts with dashes, padding values below 10 with
     * a zero. For "5.3.1990" the parts are 5, 3 and 1990; walking from the end gives "1990-",
     * "03-" and "05", so the result is "1990-03-05". Null or empty input returns an empty string.
     */
    private String formatBirthDate(String date) {
        String birthDate = "";
        try {
            if (date != null && !TextUtils.isEmpty(date)) {
                String[] split = date.split(Pattern.quote("."));
                // Counts down so the last part comes first; a dash follows every part except the
                // one at index 0.
                for (int i = split.length - 1; i > -1; i--) {
                    int newDate = Integer.valueOf(split[i]);
                    // Padding uses the parsed number, so "05" becomes 5 and then "05" again, while
                    // values of 10 and above keep their original text.
                    String add0 = newDate < 10 ? ("0" + newDate) : split[i];
                    birthDate += i - 1 != -1 ? (add0 + "-") : (add0);
                }
            }
        } catch (IndexOutOfBoundsException ex) {
            Crashlytics.log(Log.ERROR, "IndexFragment",
                    "-> parseBirthDate exeption:" + ex.getStackTrace().toString());
        }
        return birthDate;
    }

    /**
     * Builds a small layout with the message and an e-mail field prefilled with email inside a
     * non-cancellable dialog. Nothing is shown if the activity is finishing or the fragment is
     * detached.
     */
    public void showEmailDialog(Activity activity, String message, String email, final OnAcceptListener listener) {
        if (activity.isFinishing() || !isAdded()) {
            return;
        }

        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        int paddingX = getResources().getDimensionPixelSize(R.dimen.base_16dp);
        int paddingY = getResources().getDimensionPixelSize(R.dimen.base_8dp);
        int paddingBottom = getResources().getDimensionPixelSize(R.dimen.base_16dp);
        linearLayout.setPadding(paddingX, paddingY, paddingX, paddingBottom);

        TextView textView = new TextView(getActivity());
        textView.setText(message);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        linearLayout.addView(textView);

        final EditText editText = new EditText(getActivity());
        editText.setText(email);
        editText.setHint("E-mail");
        linearLayout.addView(editText);

        // The builder's positive listener is null because the real one is attached after show();
        // Cancel shows the cancel error and ends the flow without a retry.
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.email_require)
                .setView(linearLayout)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, (dialog, which) -> ToastHelper.showErrorResId(getActivity(), R.string.vk_auth_canceled)).create();

        // The positive listener is replaced after show(), since the dialog's buttons exist only
        // then; with it the dialog stays open on an invalid address and closes only after
        // listener.onAccept runs.
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            String s = editText.getText().toString();
            // Uses EmailUtils here, not the isValidEmail check the registration form uses.
            if (EmailUtils.isValidEmail(s)) {
                listener.onAccept(s);
                alertDialog.dismiss();
            } else {
                Toast.makeText(getActivity(), R.string.incorrect_email, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Lists the logins with none preselected (-1); tapping one dismisses the dialog and passes
     * that login to the listener at once, with no confirm button.
     */
    public void showLoginChoiceDialog(Activity activity, final String[] logins, final OnAcceptListener listener) {
        if (activity.isFinishing() || !isAdded()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.label_auth_choose_login)
                .setSingleChoiceItems(logins, -1, (dialog, which) -> {
                    String login = logins[which];
                    dialog.dismiss();
                    listener.onAccept(login);
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> ToastHelper.showErrorResId(getActivity(), R.string.vk_auth_canceled))
                .setCancelable(false)
                .show();
    }

    /**
     * Sends request type 700 with the code and service plus any non-empty state, e-mail and login.
     * Server prompts loop back here: onEmailRequired resends with the typed e-mail and the same
     * login, and onLoginChoiceRequired with the chosen login and the same e-mail, so each retry
     * carries everything gathered so far.
     */
    public void loginWithOAuthCode(String code, String state, String service, @Nullable String email, @Nullable String login) {
        showProgress();

        Request request = new Request(700);
        request.put("code", code);
        if (!TextUtils.isEmpty(state)) {
            request.put("state", state);
        }
        request.put("service", service);
        if (!TextUtils.isEmpty(email)) {
            request.put("email", email);
        }
        if (!TextUtils.isEmpty(login)) {
            request.put("login", login);
        }

        MyLoveRequestManager.getInstance(getActivity()).execute(request, new OAuthRequestListener(getActivity()) {
            @Override
            public void onRequestFailed() {
                super.onRequestFailed();
                dismissProgress();
            }

            @Override
            public void onRequestCustomError(Request request, Bundle errors) throws NullPointerException {
                super.onRequestCustomError(request, errors);
                dismissProgress();
            }

            @Override
            public void onEmailRequired(String initialEmail, String userName) {
                dismissProgress();

                if (isAdded()) {
                    String message = "";
                    if (!TextUtils.isEmpty(userName)) {
                        message += getString(R.string.message_as_auth, userName);
                        message += "\n";
                    }
                    message += getString(R.string.lable_auth_set_email);
                    // The dialog is prefilled with this call's email argument; the initialEmail
                    // from the server is not used.
                    showEmailDialog(getActivity(), message, email, enteredEmail -> {
                        // pendingEmail keeps the last address typed into the dialog.
                        pendingEmail = enteredEmail;
                        loginWithOAuthCode(code, state, service, enteredEmail, login);
                    });
                }
            }

            @Override
            public void onLoginChoiceRequired(String login, String userName, String[] logins) {
                dismissProgress();
                if (isAdded()) {
                    showLoginChoiceDialog(getActivity(), logins, enteredLogin -> loginWithOAuthCode(code, state, service, email, enteredLogin));
                }
            }

            @Override
            public void onRequestFinished(Request request, Bundle data) {
                super.onRequestFinished(request, data);
                dismissProgress();
                // Progress is dismissed first, and the bundle goes to AuthHelper only while the
                // fragment is still added.
                if (!isAdded()) return;
                // The server's new flag picks the analytics event, sign_up for a new account and
                // login otherwise, with the service code as the method.
                boolean isNewUser = data.getBoolean("new");
                AuthHelper.loginWithBundle(getActivity(), data);
                AnalyticsUtils.logEvent(isNewUser ? "sign_up" : "login", Param.of("method", service));
            }
        });
    }

    /**
     * Sends request type 700 built from the VK profile: token, VK user id, names, formatted
     * birthday, device language and, when present, city, country and the large photo URL. The
     * secret argument is the e-mail, sent as email; server prompts resend the same profile with
     * the entered e-mail or the chosen login.
     */
    public void loginWithVkProfile(VKApiUserFull userFull, String token, String secret, @Nullable String login) {
        showProgress();

        Request request = new Request(700);
        if (!TextUtils.isEmpty(login)) {
            request.put("login", login);
        }
        if (!TextUtils.isEmpty(secret)) {
            request.put("email", secret);
        }
        request.put("access_token", token);
        request.put("service", "vk");
        request.put("user_id", userFull.id);
        request.put("gender", userFull.sex == 0 ? "b" : "g");
        request.put("name", String.format("%s %s", userFull.first_name, userFull.last_name));
        // An empty or null bdate yields an empty birthday, which is still sent.
        String birthDate = formatBirthDate(userFull.bdate);
        birthDate = TextUtils.isEmpty(birthDate) ? "" : birthDate;
        request.put("birthday", birthDate);
        // The language comes from the device locale rather than the VK profile, mapped through
        // LangHelper.
        request.put("lang", LangHelper.mapLanguage(Locale.getDefault().getLanguage()));
        if (userFull.city != null) {
            String city = userFull.city.title;
            // A city object with a null title sends an empty string, while a missing city object
            // sends no city key at all.
            city = city == null ? "" : city;
            request.put("city", city);
        }
        if (userFull.country != null) {
            String country = userFull.country.title;
            country = country == null ? "" : country;
            request.put("country", country);
        }
        // The photo is sent only when photo_big has non-blank text.
        if (userFull.photo_big != null && userFull.photo_big.trim().length() > 0) {
            request.put("photo_url", userFull.photo_big);
        }
        MyLoveRequestManager.getInstance(getActivity())
                .execute(request, new OAuthRequestListener(getActivity()) {
                    @Override
                    public void onRequestFailed() {
                        super.onRequestFailed();
                        dismissProgress();
                    }

                    @Override
                    public void onRequestCustomError(Request request, Bundle errors) throws NullPointerException {
                        super.onRequestCustomError(request, errors);
                        dismissProgress();
                    }

                    @Override
                    public void onEmailRequired(String initialEmail, String userName) {
                        dismissProgress();
                        if (isAdded()) {
                            String message = "";
                            if (!TextUtils.isEmpty(userName)) {
                                message += getString(R.string.message_as_auth, userName);
                                message += "\n";
                            }
                            message += getString(R.string.lable_auth_set_email);
                            // Prefilled with the current e-mail; the entered address replaces it
                            // in the retried call while the login is kept.
                            showEmailDialog(getActivity(), message, secret, enteredEmail -> {
                                pendingEmail = enteredEmail;
                                loginWithVkProfile(userFull, token, pendingEmail, login);
                            });
                        }
                    }

                    @Override
                    public void onLoginChoiceRequired(String login, String userName, String[] logins) {
                        dismissProgress();
                        if (isAdded()) {
                            showLoginChoiceDialog(getActivity(), logins, (enteredLogin -> loginWithVkProfile(userFull, token, secret, enteredLogin)));
                        }
                    }

                    @Override
                    public void onRequestFinished(Request request, Bundle data) {
                        super.onRequestFinished(request, data);
                        dismissProgress();
                        if (!isAdded()) return;
                        boolean isNewUser = data.getBoolean("new");
                        // The VK user id is remembered only after a successful login while the
                        // fragment is still added.
                        AppPreferences.getInstance().setLastUserVkId(userFull.id);
                        AuthHelper.loginWithBundle(getActivity(), data);
                        AnalyticsUtils.logEvent(isNewUser ? "sign_up" : "login", Param.of("method", "vk"));
                    }
                });
    }

    /**
     * Retains the instance, creates the view model, observes both responses, assigns prefs, picks
     * the starting tab, prefills the registration e-mail and sets up the logo tap counter; prefs
     * must be assigned before the tab calls, which read it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setRetainInstance(true);

        viewModel = ViewModelProviders.of(this, Injection.createIndexViewModelFactory()).get(IndexViewModel.class);
        // Observers are tied to the view lifecycle, so they stop with the view and are attached
        // again for each new view.
        viewModel.getRegistrationResponse().observe(getViewLifecycleOwner(), registrationResponse -> {
            if (registrationResponse == null) return;
            Registration result = registrationResponse.getResult();
            ErrorApi<RegistrationError> errors = registrationResponse.getError();

            // A result takes priority over errors. Server field errors go to the name and e-mail
            // layouts; otherwise the message, or a generic connection error, is toasted. Progress
            // is dismissed for every non-null response.
            if (result != null) {
                AuthHelper.completeRegistration(getActivity(), result);
                AnalyticsUtils.logEvent("login");
                // Opens the confirmation form after AuthHelper has stored the registration.
                ConfirmationFormActivity.start(getContext(), null);
            } else if (errors != null) {
                RegistrationError registrationError = errors.getData();
                if (registrationError != null) {
                    if (registrationError.getName() != null) {
                        showFieldError(nameLayout, nameField, registrationError.getName());
                    }
                    if (registrationError.getEmail() != null) {
                        showFieldError(emailLayout, emailField, registrationError.getEmail());
                    }
                } else if (!TextUtils.isEmpty(errors.getMessage())) {
                    ToastHelper.showError(getContext(), errors.getMessage());
                }
                else {
                    ToastHelper.showErrorResId(getContext(), R.string.error_connection_error);
                }
            }
            dismissProgress();
        });
        // Mirrors the registration observer for login, but progress is dismissed only when a
        // result or an error is present; a response with neither leaves it showing.
        viewModel.getLoginResponse().observe(getViewLifecycleOwner(), loginResponse -> {
            if (loginResponse == null) return;
            Login result = loginResponse.getResult();
            ErrorApi<LoginError> errors = loginResponse.getError();

            if (result != null) {
                dismissProgress();
                AuthHelper.completeLogin(getActivity(), result);
                AnalyticsUtils.logEvent("login", Param.of("method", "login"));
            } else if (errors != null) {
                dismissProgress();
                LoginError loginError = errors.getData();
                if (loginError != null) {
                    if (loginError.getLogin() != null) {
                        showFieldError(loginLayout, loginField, loginError.getLogin());
                    }
                    if (loginError.getPassword() != null) {
                        showFieldError(passwordLayout, passwordField, loginError.getPassword());
                    }
                } else if (!TextUtils.isEmpty(errors.getMessage())) {
                    ToastHelper.showError(getContext(), errors.getMessage());
                }
                else {
                    ToastHelper.showErrorResId(getContext(), R.string.error_connection_error);
                }
            }
        });

        prefs = AppPreferences.getInstance();

        // After a restore the saved tab is re-applied by a click; on a fresh start any stored
        // value other than 100, including 0, opens registration, and 100 opens login.
        if (savedInstanceState != null) {
            restoreSelectedTab();
        } else if (prefs.getSelectedTab() != 100) {
            // setChecked updates the radio button without firing its click listener, so the panel
            // switch is called directly.
            registrationTab.setChecked(true);
            showRegistrationTab();
        } else {
            loginTab.setChecked(true);
            showLoginTab();
        }

        // Prefills the registration e-mail with the first device account name that looks like an
        // e-mail; empty names are skipped and the loop stops at the first match.
        AccountManager manager = AccountManager.get(getActivity());
        Account[] accounts = manager.getAccounts();
        for (Account account : accounts) {
            if (TextUtils.isEmpty(account.name)) continue;
            if (EmailUtils.looksLikeEmail(account.name)) {
                emailField.setText(account.name);
                break;
            }
        }

        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap counts, but only the tap that brings the count to exactly 5 checks for
                // the other package and opens the dialog.
                logoTapCount++;
                if (logoTapCount == 5) {
                    // The dialog is offered only when a specific other package is installed; if it
                    // is not, the count is not reset.
                    if (AndroidUtils.isAppInstalled("com.dating.dev", getContext().getPackageManager())) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(R.string.page_settings);

                        @SuppressLint("InflateParams")
                        View dialogView = View.inflate(getActivity(), R.layout.dialog_admin_settings_edit, null);
                        EditText inputUrl = dialogView.findViewById(R.id.input);
                        EditText inputDebug = dialogView.findViewById(R.id.input_debug_session);
                        CheckBox usePhpStorm = dialogView.findViewById(R.id.check_debug_session);
                        // Prefilled with the stored values or the fallbacks from getApiUrl and
                        // getDebugSession.
                        String apiUrl = getApiUrl();
                        String debugSession = getDebugSession();
                        if (!TextUtils.isEmpty(apiUrl)) {
                            inputUrl.setText(apiUrl);
                            inputUrl.setSelection(apiUrl.length());
                        }
                        if (!TextUtils.isEmpty(debugSession)) {
                            inputDebug.setText(debugSession);
                            inputDebug.setSelection(debugSession.length());
                        }

                        builder.setView(dialogView);
                        builder.setNegativeButton(R.string.cancel, null);
                        // An empty URL keeps the stored one; the debug session is saved only when
                        // the box is checked and the text is non-empty, cleared when the box is
                        // unchecked, and left as it is when checked but empty.
                        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                            String newApiUrl = inputUrl.getText().toString();
                            String newDebugSession = inputDebug.getText().toString();
                            boolean debugUsed = usePhpStorm.isChecked();

                            boolean isEmptyUrl = TextUtils.isEmpty(newApiUrl);
                            boolean isEmptyDebug = TextUtils.isEmpty(newDebugSession);
                            if (!isEmptyUrl) {
                                prefs.setApiUrl(newApiUrl);
                            }
                            if (debugUsed) {
                                if (!isEmptyDebug) {
                                    prefs.setDebugSession(newDebugSession);
                                }
                            } else {
                                prefs.clearDebugSession();
                            }
                        });
                        builder.show();
                        // Reset after showing, so five more taps reopen the dialog.
                        logoTapCount = 0;
                    }
                }
            }
        });
    }

    /**
     * Clears any subscriptions still held when the view is destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        disposables.clear();
    }

    /**
     * Stops the connectivity subscription and any pending UTM timer while paused; onResume
     * subscribes again.
     */
    @Override
    public void onPause() {
        super.onPause();
        disposables.clear();
    }

    /**
     * Subscribes again on every resume, paired with the clear() in onPause, so at most one
     * connectivity subscription is active.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerConnectivityReceiver();
    }

    /**
     * Sets the progress text before showing, so the spinner appears with the right message.
     */
    protected void showProgressMessage(String progressMessage) {
        setProgressMessage(progressMessage);
        showProgress();
    }

    /**
     * Clears the analytics user id and records a login screen view on each start, then checks for
     * a UTM key; prefs is already set by onActivityCreated at this point.
     */
    @Override
    public void onStart() {
        super.onStart();
        AnalyticsUtils.setUserId((String) null);
        AnalyticsUtils.trackEvent("screen_view", Param.of("screen_name", "login"));

        checkUtmAuth();
    }

    /**
     * Handles IME actions by view id: Next on login or name moves focus onward after 200 ms when
     * the field is filled, Done on password submits the login, and Done on e-mail only validates
     * and hides the keyboard. All four known fields return true, consuming every action including
     * unchecked ones, while other views return false for default handling.
     */
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        switch (view.getId()) {
            case R.id.login_login: {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (!TextUtils.isEmpty(loginField.getText().toString())) {
                        // Focus moves after 200 ms, and the cursor then goes to the end of any
                        // existing password text.
                        loginField.postDelayed(() -> {
                            passwordField.requestFocus();
                            passwordField.setSelection(passwordField.getText().toString().length());
                        }, 200L);
                    } else {
                        showFieldError(loginLayout, loginField, getString(R.string.login_require));
                    }
                }
                return true;
            }
            case R.id.login_password: {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (TextUtils.isEmpty(passwordField.getText().toString())) {
                        showFieldError(passwordLayout, passwordField, getString(R.string.password_require));
                    } else {
                        // submitLogin is handed to AppViewsHelper.hideKeyboard as a callback, so
                        // the login runs through the same validation as the button.
                        AppViewsHelper.hideKeyboard(view, this::submitLogin);
                    }
                }
                return true;
            }
            case R.id.signup_name: {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    String name = nameField.getText().toString();
                    if (!TextUtils.isEmpty(name)) {
                        nameField.postDelayed(() -> {
                            emailField.requestFocus();
                            emailField.setSelection(emailField.getText().toString().length());
                        }, 200L);
                        // Stores the name through the same view-model setter that
                        // submitRegistration uses for it.
                        viewModel.setRegisterEmail(name);
                    } else {
                        showFieldError(nameLayout, nameField, getString(R.string.name_require));
                    }
                }
                return true;
            }
            case R.id.signup_email: {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (!isValidEmail(emailField.getText().toString())) {
                        showFieldError(emailLayout, emailField, getString(R.string.email_require));
                    } else {
                        // Done on a valid e-mail does not submit registration; the user still taps
                        // the button.
                        AppViewsHelper.hideKeyboard(view, null);
                    }
                }
                return true;
            }
            default: {
                return false;
            }
        }
    }

}
